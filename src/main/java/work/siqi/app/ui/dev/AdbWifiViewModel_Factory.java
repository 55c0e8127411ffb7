/*
 * Creates AdbWifiViewModel objects by pulling a Context, a SystemInfoCollector and a RootChecker
 * from their providers on every get() and passing them to newInstance, which calls the constructor
 * in that order. create() wraps the three providers into a factory. Because nothing is cached,
 * each get() returns a fresh view model.
 */
package work.siqi.app.ui.dev;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.core.RootChecker;
import work.siqi.app.data.system.SystemInfoCollector;

public final class AdbWifiViewModel_Factory implements Factory<AdbWifiViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SystemInfoCollector> systemInfoCollectorProvider;

  private final Provider<RootChecker> rootCheckerProvider;

  public AdbWifiViewModel_Factory(Provider<Context> contextProvider,
      Provider<SystemInfoCollector> systemInfoCollectorProvider,
      Provider<RootChecker> rootCheckerProvider) {
    this.contextProvider = contextProvider;
    this.systemInfoCollectorProvider = systemInfoCollectorProvider;
    this.rootCheckerProvider = rootCheckerProvider;
  }

  @Override
  public AdbWifiViewModel get() {
    // The arguments are resolved left to right, so the Context is obtained before the collector
    // and the root checker; a failing provider stops construction before later providers run.
    return newInstance(contextProvider.get(), systemInfoCollectorProvider.get(), rootCheckerProvider.get());
  }

  public static AdbWifiViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SystemInfoCollector> systemInfoCollectorProvider,
      Provider<RootChecker> rootCheckerProvider) {
    return new AdbWifiViewModel_Factory(contextProvider, systemInfoCollectorProvider, rootCheckerProvider);
  }

  public static AdbWifiViewModel newInstance(Context context,
      SystemInfoCollector systemInfoCollector, RootChecker rootChecker) {
    return new AdbWifiViewModel(context, systemInfoCollector, rootChecker);
  }
}
