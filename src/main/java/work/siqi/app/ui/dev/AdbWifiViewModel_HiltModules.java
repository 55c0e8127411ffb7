/*
 * Adds AdbWifiViewModel to two Dagger multibinding maps keyed lazily by its class. BindsModule
 * binds the view model as a ViewModel entry, and KeyModule stores a constant true flag under the
 * same key.
 */
package work.siqi.app.ui.dev;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdbWifiViewModel_HiltModules {
  private AdbWifiViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AdbWifiViewModel.class)
    public abstract ViewModel binds(AdbWifiViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AdbWifiViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
