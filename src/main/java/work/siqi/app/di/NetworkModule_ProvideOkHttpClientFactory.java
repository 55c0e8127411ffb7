/*
 * Exposes NetworkModule.provideOkHttpClient as a Dagger Factory: get() takes the retry and
 * error-mapping interceptors from their providers and builds the default client.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import work.siqi.app.data.remote.ErrorMappingInterceptor;
import work.siqi.app.data.remote.RetryInterceptor;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<RetryInterceptor> retryInterceptorProvider;

  private final Provider<ErrorMappingInterceptor> errorMappingInterceptorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(Provider<RetryInterceptor> retryInterceptorProvider, Provider<ErrorMappingInterceptor> errorMappingInterceptorProvider) {
    this.retryInterceptorProvider = retryInterceptorProvider;
    this.errorMappingInterceptorProvider = errorMappingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(retryInterceptorProvider.get(), errorMappingInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(Provider<RetryInterceptor> retryInterceptorProvider, Provider<ErrorMappingInterceptor> errorMappingInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(retryInterceptorProvider, errorMappingInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(RetryInterceptor retryInterceptor, ErrorMappingInterceptor errorMappingInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(retryInterceptor, errorMappingInterceptor));
  }
}
