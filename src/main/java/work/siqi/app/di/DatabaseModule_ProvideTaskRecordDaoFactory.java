/*
 * Exposes DatabaseModule.provideTaskRecordDao as a Dagger Factory: get() takes the database from its
 * provider and returns its TaskRecordDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.TaskRecordDao;

public final class DatabaseModule_ProvideTaskRecordDaoFactory implements Factory<TaskRecordDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideTaskRecordDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TaskRecordDao get() {
    return provideTaskRecordDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideTaskRecordDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideTaskRecordDaoFactory(databaseProvider);
  }

  public static TaskRecordDao provideTaskRecordDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideTaskRecordDao(database));
  }
}
