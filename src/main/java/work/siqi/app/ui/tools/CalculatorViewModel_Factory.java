/*
 * Builds CalculatorViewModel instances from a provider of CalculatorHistoryRepository. get
 * resolves the provider on every call and passes the repository to newInstance, so each call
 * returns a new view model. newInstance can also be called directly when a repository is already
 * in hand.
 */
package work.siqi.app.ui.tools;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.CalculatorHistoryRepository;

public final class CalculatorViewModel_Factory implements Factory<CalculatorViewModel> {
  private final Provider<CalculatorHistoryRepository> historyRepositoryProvider;

  public CalculatorViewModel_Factory(Provider<CalculatorHistoryRepository> historyRepositoryProvider) {
    this.historyRepositoryProvider = historyRepositoryProvider;
  }

  @Override
  public CalculatorViewModel get() {
    return newInstance(historyRepositoryProvider.get());
  }

  public static CalculatorViewModel_Factory create(
      Provider<CalculatorHistoryRepository> historyRepositoryProvider) {
    return new CalculatorViewModel_Factory(historyRepositoryProvider);
  }

  public static CalculatorViewModel newInstance(CalculatorHistoryRepository historyRepository) {
    return new CalculatorViewModel(historyRepository);
  }
}
