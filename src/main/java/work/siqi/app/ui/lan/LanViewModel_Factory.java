/*
 * Builds LanViewModel instances for the dependency graph from a single LanDiscoveryEngine
 * provider. get() resolves the engine at call time and passes it to newInstance, so every call
 * returns a new view model. create() only wraps the provider.
 */
package work.siqi.app.ui.lan;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.core.lan.LanDiscoveryEngine;

public final class LanViewModel_Factory implements Factory<LanViewModel> {
  private final Provider<LanDiscoveryEngine> discoveryEngineProvider;

  public LanViewModel_Factory(Provider<LanDiscoveryEngine> discoveryEngineProvider) {
    this.discoveryEngineProvider = discoveryEngineProvider;
  }

  @Override
  public LanViewModel get() {
    return newInstance(discoveryEngineProvider.get());
  }

  public static LanViewModel_Factory create(
      Provider<LanDiscoveryEngine> discoveryEngineProvider) {
    return new LanViewModel_Factory(discoveryEngineProvider);
  }

  public static LanViewModel newInstance(LanDiscoveryEngine discoveryEngine) {
    return new LanViewModel(discoveryEngine);
  }
}
