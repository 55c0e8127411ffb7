/*
 * Exposes DatabaseModule.provideProjectDao as a Dagger Factory: get() takes the database from its
 * provider and returns its ProjectDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.ProjectDao;

public final class DatabaseModule_ProvideProjectDaoFactory implements Factory<ProjectDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideProjectDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ProjectDao get() {
    return provideProjectDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideProjectDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideProjectDaoFactory(databaseProvider);
  }

  public static ProjectDao provideProjectDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideProjectDao(database));
  }
}
