package work.siqi.app.ui.dev;

import dagger.internal.Factory;

/**
 * Presents LogcatViewModel's KeyModule flag as a Factory<Boolean>. get() boxes provide(), which
 * forwards to KeyModule.provide() and is therefore always true. create() returns the single
 * instance held lazily by InstanceHolder.
 */
public final class LogcatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LogcatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LogcatViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final LogcatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LogcatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
