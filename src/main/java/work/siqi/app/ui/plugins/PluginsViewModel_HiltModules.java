/*
 * Registers PluginsViewModel in two maps keyed by its class. BindsModule adds the instance as a
 * ViewModel. KeyModule adds a constant true under the same key, marking the class as injectable
 * without creating an instance.
 */
package work.siqi.app.ui.plugins;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PluginsViewModel_HiltModules {
  private PluginsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PluginsViewModel.class)
    public abstract ViewModel binds(PluginsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PluginsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
