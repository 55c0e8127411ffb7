/*
 * Exposes DatabaseModule.provideRootAuditLogDao as a Dagger Factory: get() takes the database from its
 * provider and returns its RootAuditLogDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.RootAuditLogDao;

public final class DatabaseModule_ProvideRootAuditLogDaoFactory implements Factory<RootAuditLogDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideRootAuditLogDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public RootAuditLogDao get() {
    return provideRootAuditLogDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideRootAuditLogDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideRootAuditLogDaoFactory(databaseProvider);
  }

  public static RootAuditLogDao provideRootAuditLogDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideRootAuditLogDao(database));
  }
}
