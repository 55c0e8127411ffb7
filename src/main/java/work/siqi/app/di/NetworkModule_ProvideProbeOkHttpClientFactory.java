/*
 * Exposes NetworkModule.provideProbeOkHttpClient (the "probe" client) as a Dagger Factory: get()
 * takes the error-mapping interceptor from its provider.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import work.siqi.app.data.remote.ErrorMappingInterceptor;

public final class NetworkModule_ProvideProbeOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<ErrorMappingInterceptor> errorMappingInterceptorProvider;

  public NetworkModule_ProvideProbeOkHttpClientFactory(Provider<ErrorMappingInterceptor> errorMappingInterceptorProvider) {
    this.errorMappingInterceptorProvider = errorMappingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideProbeOkHttpClient(errorMappingInterceptorProvider.get());
  }

  public static NetworkModule_ProvideProbeOkHttpClientFactory create(Provider<ErrorMappingInterceptor> errorMappingInterceptorProvider) {
    return new NetworkModule_ProvideProbeOkHttpClientFactory(errorMappingInterceptorProvider);
  }

  public static OkHttpClient provideProbeOkHttpClient(ErrorMappingInterceptor errorMappingInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideProbeOkHttpClient(errorMappingInterceptor));
  }
}
