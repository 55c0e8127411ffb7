/*
 * Builds HttpTesterViewModel objects by obtaining an OkHttpClient and an HttpHistoryRepository
 * from their providers on each get() and handing them to newInstance, which calls the constructor
 * in the same order. create() wraps the two providers. Each get() returns a new view model;
 * whether the client is shared depends on the provider's scope.
 */
package work.siqi.app.ui.dev;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import work.siqi.app.domain.repository.HttpHistoryRepository;

public final class HttpTesterViewModel_Factory implements Factory<HttpTesterViewModel> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<HttpHistoryRepository> historyRepositoryProvider;

  public HttpTesterViewModel_Factory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<HttpHistoryRepository> historyRepositoryProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
  }

  @Override
  public HttpTesterViewModel get() {
    // The client is resolved before the repository because Java evaluates arguments left to right.
    return newInstance(okHttpClientProvider.get(), historyRepositoryProvider.get());
  }

  public static HttpTesterViewModel_Factory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<HttpHistoryRepository> historyRepositoryProvider) {
    return new HttpTesterViewModel_Factory(okHttpClientProvider, historyRepositoryProvider);
  }

  public static HttpTesterViewModel newInstance(OkHttpClient okHttpClient,
      HttpHistoryRepository historyRepository) {
    return new HttpTesterViewModel(okHttpClient, historyRepository);
  }
}
