/*
 * Wraps the true flag from ClipboardHistoryViewModel_HiltModules.KeyModule in a Factory<Boolean>.
 * create always returns the one instance in InstanceHolder, which is built lazily the first time
 * that holder class is used. get forwards to provide and boxes its result.
 */
package work.siqi.app.ui.tools;

import dagger.internal.Factory;

public final class ClipboardHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ClipboardHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ClipboardHistoryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ClipboardHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ClipboardHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
