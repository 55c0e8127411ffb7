package work.siqi.app.ui.dev;

import dagger.internal.Factory;

/**
 * Exposes HttpTesterViewModel's KeyModule flag as a Factory<Boolean>. get() boxes provide(), which
 * delegates to KeyModule.provide() and so is always true. create() returns one shared instance
 * that the nested InstanceHolder creates on first use.
 */
public final class HttpTesterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HttpTesterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HttpTesterViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final HttpTesterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HttpTesterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
