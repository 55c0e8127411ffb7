/*
 * Creates a new LogcatViewModel on every get() by taking a Context from its provider and passing
 * it to the constructor through newInstance. create() wraps the provider, and nothing is cached
 * between calls.
 */
package work.siqi.app.ui.dev;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogcatViewModel_Factory implements Factory<LogcatViewModel> {
  private final Provider<Context> contextProvider;

  public LogcatViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LogcatViewModel get() {
    return newInstance(contextProvider.get());
  }

  public static LogcatViewModel_Factory create(Provider<Context> contextProvider) {
    return new LogcatViewModel_Factory(contextProvider);
  }

  public static LogcatViewModel newInstance(Context context) {
    return new LogcatViewModel(context);
  }
}
