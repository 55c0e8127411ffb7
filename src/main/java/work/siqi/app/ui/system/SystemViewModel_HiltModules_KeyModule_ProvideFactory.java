/*
 * Turns KeyModule.provide into a Dagger Factory of Boolean whose get() always returns true.
 * create() returns one shared instance that the nested holder class creates the first time
 * create() is called.
 */
package work.siqi.app.ui.system;

import dagger.internal.Factory;

public final class SystemViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SystemViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SystemViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SystemViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SystemViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
