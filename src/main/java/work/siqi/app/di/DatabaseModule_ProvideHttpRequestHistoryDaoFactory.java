/*
 * Exposes DatabaseModule.provideHttpRequestHistoryDao as a Dagger Factory: get() takes the database from its
 * provider and returns its HttpRequestHistoryDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.HttpRequestHistoryDao;

public final class DatabaseModule_ProvideHttpRequestHistoryDaoFactory implements Factory<HttpRequestHistoryDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideHttpRequestHistoryDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public HttpRequestHistoryDao get() {
    return provideHttpRequestHistoryDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideHttpRequestHistoryDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideHttpRequestHistoryDaoFactory(databaseProvider);
  }

  public static HttpRequestHistoryDao provideHttpRequestHistoryDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideHttpRequestHistoryDao(database));
  }
}
