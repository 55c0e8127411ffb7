/*
 * Exposes DatabaseModule.provideSshHostDao as a Dagger Factory: get() takes the database from its
 * provider and returns its SshHostDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.SshHostDao;

public final class DatabaseModule_ProvideSshHostDaoFactory implements Factory<SshHostDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideSshHostDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SshHostDao get() {
    return provideSshHostDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideSshHostDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideSshHostDaoFactory(databaseProvider);
  }

  public static SshHostDao provideSshHostDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSshHostDao(database));
  }
}
