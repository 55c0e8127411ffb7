/*
 * Exposes DatabaseModule.provideProviderDao as a Dagger Factory: get() takes the database from its
 * provider and returns its ProviderDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.ProviderDao;

public final class DatabaseModule_ProvideProviderDaoFactory implements Factory<ProviderDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideProviderDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ProviderDao get() {
    return provideProviderDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideProviderDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideProviderDaoFactory(databaseProvider);
  }

  public static ProviderDao provideProviderDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideProviderDao(database));
  }
}
