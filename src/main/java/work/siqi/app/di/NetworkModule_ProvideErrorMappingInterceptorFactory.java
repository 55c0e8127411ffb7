/*
 * Exposes NetworkModule.provideErrorMappingInterceptor as a Dagger Factory: get() takes the Json
 * from its provider and builds the interceptor with it.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import work.siqi.app.data.remote.ErrorMappingInterceptor;

public final class NetworkModule_ProvideErrorMappingInterceptorFactory implements Factory<ErrorMappingInterceptor> {
  private final Provider<Json> jsonProvider;

  public NetworkModule_ProvideErrorMappingInterceptorFactory(Provider<Json> jsonProvider) {
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ErrorMappingInterceptor get() {
    return provideErrorMappingInterceptor(jsonProvider.get());
  }

  public static NetworkModule_ProvideErrorMappingInterceptorFactory create(Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideErrorMappingInterceptorFactory(jsonProvider);
  }

  public static ErrorMappingInterceptor provideErrorMappingInterceptor(Json json) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideErrorMappingInterceptor(json));
  }
}
