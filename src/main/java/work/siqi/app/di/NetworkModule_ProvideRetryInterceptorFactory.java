/*
 * Exposes NetworkModule.provideRetryInterceptor as a Dagger Factory of RetryInterceptor. create()
 * returns a single shared instance built by the nested holder class the first time it is used.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import work.siqi.app.data.remote.RetryInterceptor;

public final class NetworkModule_ProvideRetryInterceptorFactory implements Factory<RetryInterceptor> {
  @Override
  public RetryInterceptor get() {
    return provideRetryInterceptor();
  }

  public static NetworkModule_ProvideRetryInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RetryInterceptor provideRetryInterceptor() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetryInterceptor());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideRetryInterceptorFactory INSTANCE = new NetworkModule_ProvideRetryInterceptorFactory();
  }
}
