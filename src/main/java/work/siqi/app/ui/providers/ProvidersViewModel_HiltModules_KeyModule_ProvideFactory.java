/*
 * Adapts KeyModule.provide to Dagger's Factory of Boolean, so get() always returns true. create()
 * returns one shared instance, which the nested holder class builds the first time create() is
 * called.
 */
package work.siqi.app.ui.providers;

import dagger.internal.Factory;

public final class ProvidersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProvidersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProvidersViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ProvidersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProvidersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
