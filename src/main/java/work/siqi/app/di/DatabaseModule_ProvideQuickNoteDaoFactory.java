/*
 * Exposes DatabaseModule.provideQuickNoteDao as a Dagger Factory: get() takes the database from its
 * provider and returns its QuickNoteDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.QuickNoteDao;

public final class DatabaseModule_ProvideQuickNoteDaoFactory implements Factory<QuickNoteDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideQuickNoteDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public QuickNoteDao get() {
    return provideQuickNoteDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideQuickNoteDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideQuickNoteDaoFactory(databaseProvider);
  }

  public static QuickNoteDao provideQuickNoteDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideQuickNoteDao(database));
  }
}
