/*
 * Registers ProvidersViewModel in two Hilt maps under the same lazy class key. BindsModule maps
 * that key to the injected view model. KeyModule maps it to true, so both maps list the same view
 * model classes.
 */
package work.siqi.app.ui.providers;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProvidersViewModel_HiltModules {
  private ProvidersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProvidersViewModel.class)
    public abstract ViewModel binds(ProvidersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProvidersViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
