/*
 * Supplies the true flag from ToolCallingViewModel_HiltModules.KeyModule through the Factory
 * interface. create always returns one shared instance held in InstanceHolder, which the JVM
 * initializes lazily on first use. get returns provide's boolean boxed as a Boolean.
 */
package work.siqi.app.ui.toolcalling;

import dagger.internal.Factory;

public final class ToolCallingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ToolCallingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ToolCallingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ToolCallingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ToolCallingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
