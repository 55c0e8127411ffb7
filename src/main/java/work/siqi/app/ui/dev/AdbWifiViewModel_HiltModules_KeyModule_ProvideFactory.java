/*
 * Wraps the KeyModule flag for AdbWifiViewModel as a Factory<Boolean>: get() boxes provide(),
 * which delegates to KeyModule.provide() and so always yields true. create() hands out one shared
 * instance.
 */
package work.siqi.app.ui.dev;

import dagger.internal.Factory;

public final class AdbWifiViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdbWifiViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdbWifiViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating INSTANCE until create() first touches it, relying on JVM
   * class initialisation to make that happen once.
   */
  private static final class InstanceHolder {
    private static final AdbWifiViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdbWifiViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
