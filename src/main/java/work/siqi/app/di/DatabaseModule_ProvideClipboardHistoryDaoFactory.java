/*
 * Exposes DatabaseModule.provideClipboardHistoryDao as a Dagger Factory: get() takes the database from its
 * provider and returns its ClipboardHistoryDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.ClipboardHistoryDao;

public final class DatabaseModule_ProvideClipboardHistoryDaoFactory implements Factory<ClipboardHistoryDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideClipboardHistoryDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ClipboardHistoryDao get() {
    return provideClipboardHistoryDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideClipboardHistoryDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideClipboardHistoryDaoFactory(databaseProvider);
  }

  public static ClipboardHistoryDao provideClipboardHistoryDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideClipboardHistoryDao(database));
  }
}
