/*
 * Exposes DatabaseModule.provideCompressedBackupDao as a Dagger Factory: get() takes the database from its
 * provider and returns its CompressedBackupDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.CompressedBackupDao;

public final class DatabaseModule_ProvideCompressedBackupDaoFactory implements Factory<CompressedBackupDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideCompressedBackupDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public CompressedBackupDao get() {
    return provideCompressedBackupDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideCompressedBackupDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideCompressedBackupDaoFactory(databaseProvider);
  }

  public static CompressedBackupDao provideCompressedBackupDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCompressedBackupDao(database));
  }
}
