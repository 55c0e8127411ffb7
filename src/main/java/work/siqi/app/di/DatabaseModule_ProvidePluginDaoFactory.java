/*
 * Exposes DatabaseModule.providePluginDao as a Dagger Factory: get() takes the database from its
 * provider and returns its PluginDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.PluginDao;

public final class DatabaseModule_ProvidePluginDaoFactory implements Factory<PluginDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvidePluginDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PluginDao get() {
    return providePluginDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvidePluginDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvidePluginDaoFactory(databaseProvider);
  }

  public static PluginDao providePluginDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePluginDao(database));
  }
}
