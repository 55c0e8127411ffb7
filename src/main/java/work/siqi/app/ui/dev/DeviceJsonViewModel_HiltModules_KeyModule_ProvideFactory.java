package work.siqi.app.ui.dev;

import dagger.internal.Factory;

/**
 * Turns DeviceJsonViewModel's KeyModule flag into a Factory<Boolean>. get() boxes provide(), which
 * delegates to KeyModule.provide() and always returns true. create() always hands back the single
 * instance held by InstanceHolder.
 */
public final class DeviceJsonViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeviceJsonViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeviceJsonViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DeviceJsonViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeviceJsonViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
