package work.siqi.app.ui.dev;

import dagger.internal.Factory;

/**
 * Presents DevViewModel's KeyModule flag as a Factory<Boolean>. get() boxes provide(), which
 * forwards to KeyModule.provide() and therefore is always true. create() returns one instance held
 * lazily by InstanceHolder.
 */
public final class DevViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DevViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DevViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DevViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DevViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
