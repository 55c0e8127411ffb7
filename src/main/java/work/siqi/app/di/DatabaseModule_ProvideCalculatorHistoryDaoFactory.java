/*
 * Exposes DatabaseModule.provideCalculatorHistoryDao as a Dagger Factory: get() takes the database from its
 * provider and returns its CalculatorHistoryDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.CalculatorHistoryDao;

public final class DatabaseModule_ProvideCalculatorHistoryDaoFactory implements Factory<CalculatorHistoryDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideCalculatorHistoryDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public CalculatorHistoryDao get() {
    return provideCalculatorHistoryDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideCalculatorHistoryDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideCalculatorHistoryDaoFactory(databaseProvider);
  }

  public static CalculatorHistoryDao provideCalculatorHistoryDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCalculatorHistoryDao(database));
  }
}
