/*
 * Exposes the true flag from CalculatorViewModel_HiltModules.KeyModule through the Factory
 * interface. create hands back a single instance, created once and lazily when InstanceHolder is
 * first loaded. get returns provide's boolean boxed as a Boolean.
 */
package work.siqi.app.ui.tools;

import dagger.internal.Factory;

public final class CalculatorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CalculatorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CalculatorViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CalculatorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CalculatorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
