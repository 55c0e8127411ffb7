/*
 * Dagger factory for KeyModule's boolean marker. It keeps no state, so create always returns the
 * one shared instance from InstanceHolder.
 */
package work.siqi.app.ui.widgets;

import dagger.internal.Factory;

public final class WidgetsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WidgetsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WidgetsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class delays building INSTANCE until create first touches it, by JVM class
   * initialization rules.
   */
  private static final class InstanceHolder {
    private static final WidgetsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WidgetsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
