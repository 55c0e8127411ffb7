/*
 * Lists DeviceJsonViewModel in Dagger's multibinding maps under a lazy class key. BindsModule maps
 * the key to the view model as a ViewModel, and KeyModule records a true flag under that same key.
 */
package work.siqi.app.ui.dev;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeviceJsonViewModel_HiltModules {
  private DeviceJsonViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DeviceJsonViewModel.class)
    public abstract ViewModel binds(DeviceJsonViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DeviceJsonViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
