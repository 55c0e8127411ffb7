/*
 * Wraps KeyModule's constant true flag as a Factory<Boolean>. create() always hands back the
 * single instance held by InstanceHolder, which is built lazily on first access. get() boxes
 * whatever provide() returns.
 */
package work.siqi.app.ui.plugins;

import dagger.internal.Factory;

public final class PluginsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PluginsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PluginsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PluginsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PluginsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
