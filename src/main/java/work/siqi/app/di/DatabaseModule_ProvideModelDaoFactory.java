/*
 * Exposes DatabaseModule.provideModelDao as a Dagger Factory: get() takes the database from its
 * provider and returns its ModelDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.ModelDao;

public final class DatabaseModule_ProvideModelDaoFactory implements Factory<ModelDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideModelDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ModelDao get() {
    return provideModelDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideModelDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideModelDaoFactory(databaseProvider);
  }

  public static ModelDao provideModelDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideModelDao(database));
  }
}
