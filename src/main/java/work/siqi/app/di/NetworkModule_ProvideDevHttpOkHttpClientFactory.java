/*
 * Exposes NetworkModule.provideDevHttpOkHttpClient (the "dev_http" client) as a Dagger Factory.
 * create() returns a single shared instance built by the nested holder class.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideDevHttpOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideDevHttpOkHttpClient();
  }

  public static NetworkModule_ProvideDevHttpOkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideDevHttpOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDevHttpOkHttpClient());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideDevHttpOkHttpClientFactory INSTANCE = new NetworkModule_ProvideDevHttpOkHttpClientFactory();
  }
}
