/*
 * Produces DeviceJsonViewModel objects by asking three providers for a Context, a
 * SystemInfoCollector and a LocalFileManager on every get() and passing them to newInstance, which
 * forwards them unchanged to the constructor. create() bundles the providers into a factory. No
 * result is cached, so repeated get() calls give distinct view models.
 */
package work.siqi.app.ui.dev;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.data.files.LocalFileManager;
import work.siqi.app.data.system.SystemInfoCollector;

public final class DeviceJsonViewModel_Factory implements Factory<DeviceJsonViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SystemInfoCollector> collectorProvider;

  private final Provider<LocalFileManager> fileManagerProvider;

  public DeviceJsonViewModel_Factory(Provider<Context> contextProvider,
      Provider<SystemInfoCollector> collectorProvider,
      Provider<LocalFileManager> fileManagerProvider) {
    this.contextProvider = contextProvider;
    this.collectorProvider = collectorProvider;
    this.fileManagerProvider = fileManagerProvider;
  }

  @Override
  public DeviceJsonViewModel get() {
    // The providers are queried in argument order, collector before file manager. Each call may
    // return a shared or a new object, depending on the provider's scope.
    return newInstance(contextProvider.get(), collectorProvider.get(), fileManagerProvider.get());
  }

  public static DeviceJsonViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SystemInfoCollector> collectorProvider,
      Provider<LocalFileManager> fileManagerProvider) {
    return new DeviceJsonViewModel_Factory(contextProvider, collectorProvider, fileManagerProvider);
  }

  public static DeviceJsonViewModel newInstance(Context context, SystemInfoCollector collector,
      LocalFileManager fileManager) {
    return new DeviceJsonViewModel(context, collector, fileManager);
  }
}
