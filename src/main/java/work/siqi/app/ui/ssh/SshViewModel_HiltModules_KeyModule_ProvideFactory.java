/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean, so get() always yields true. create()
 * returns a single shared instance built by the nested holder class the first time it is used.
 */
package work.siqi.app.ui.ssh;

import dagger.internal.Factory;

public final class SshViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SshViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SshViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SshViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SshViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
