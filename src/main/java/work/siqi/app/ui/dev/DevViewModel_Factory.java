/*
 * Supplies DevViewModel instances by asking the HttpHistoryRepository provider for a value on each
 * get() and passing it to the constructor through newInstance. create() wraps the provider. Since
 * nothing is cached, each get() builds a new view model, and whether the repository is shared
 * between view models depends on the provider's scope.
 */
package work.siqi.app.ui.dev;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.HttpHistoryRepository;

public final class DevViewModel_Factory implements Factory<DevViewModel> {
  private final Provider<HttpHistoryRepository> httpHistoryRepositoryProvider;

  public DevViewModel_Factory(Provider<HttpHistoryRepository> httpHistoryRepositoryProvider) {
    this.httpHistoryRepositoryProvider = httpHistoryRepositoryProvider;
  }

  @Override
  public DevViewModel get() {
    return newInstance(httpHistoryRepositoryProvider.get());
  }

  public static DevViewModel_Factory create(
      Provider<HttpHistoryRepository> httpHistoryRepositoryProvider) {
    return new DevViewModel_Factory(httpHistoryRepositoryProvider);
  }

  public static DevViewModel newInstance(HttpHistoryRepository httpHistoryRepository) {
    return new DevViewModel(httpHistoryRepository);
  }
}
