/*
 * Builds SystemViewModel instances for Dagger. The factory holds a provider of
 * SystemInfoCollector. Each get() call takes a collector from it and hands it to newInstance,
 * which calls the view model's constructor.
 */
package work.siqi.app.ui.system;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.data.system.SystemInfoCollector;

public final class SystemViewModel_Factory implements Factory<SystemViewModel> {
  private final Provider<SystemInfoCollector> collectorProvider;

  public SystemViewModel_Factory(Provider<SystemInfoCollector> collectorProvider) {
    this.collectorProvider = collectorProvider;
  }

  @Override
  public SystemViewModel get() {
    // Returns a new view model per call, with whatever collector the provider gives at that
    // moment.
    return newInstance(collectorProvider.get());
  }

  public static SystemViewModel_Factory create(Provider<SystemInfoCollector> collectorProvider) {
    return new SystemViewModel_Factory(collectorProvider);
  }

  public static SystemViewModel newInstance(SystemInfoCollector collector) {
    return new SystemViewModel(collector);
  }
}
