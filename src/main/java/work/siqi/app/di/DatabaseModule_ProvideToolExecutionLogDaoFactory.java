/*
 * Exposes DatabaseModule.provideToolExecutionLogDao as a Dagger Factory: get() takes the database from its
 * provider and returns its ToolExecutionLogDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.ToolExecutionLogDao;

public final class DatabaseModule_ProvideToolExecutionLogDaoFactory implements Factory<ToolExecutionLogDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideToolExecutionLogDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ToolExecutionLogDao get() {
    return provideToolExecutionLogDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideToolExecutionLogDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideToolExecutionLogDaoFactory(databaseProvider);
  }

  public static ToolExecutionLogDao provideToolExecutionLogDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideToolExecutionLogDao(database));
  }
}
