/*
 * Builds PluginsViewModel instances for the dependency graph from providers of a PluginRepository
 * and a PluginHost. The constructor and create() only store the providers. get() resolves both and
 * forwards them to newInstance, which calls the view model constructor.
 */
package work.siqi.app.ui.plugins;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.core.plugin.PluginHost;
import work.siqi.app.domain.repository.PluginRepository;

public final class PluginsViewModel_Factory implements Factory<PluginsViewModel> {
  private final Provider<PluginRepository> pluginRepositoryProvider;

  private final Provider<PluginHost> pluginHostProvider;

  public PluginsViewModel_Factory(Provider<PluginRepository> pluginRepositoryProvider,
      Provider<PluginHost> pluginHostProvider) {
    this.pluginRepositoryProvider = pluginRepositoryProvider;
    this.pluginHostProvider = pluginHostProvider;
  }

  @Override
  public PluginsViewModel get() {
    // Both dependencies are fetched again on each call, the repository before the host, matching
    // the constructor's parameter order, and a new view model is returned every time.
    return newInstance(pluginRepositoryProvider.get(), pluginHostProvider.get());
  }

  public static PluginsViewModel_Factory create(
      Provider<PluginRepository> pluginRepositoryProvider, Provider<PluginHost> pluginHostProvider) {
    return new PluginsViewModel_Factory(pluginRepositoryProvider, pluginHostProvider);
  }

  public static PluginsViewModel newInstance(PluginRepository pluginRepository,
      PluginHost pluginHost) {
    return new PluginsViewModel(pluginRepository, pluginHost);
  }
}
