/*
 * Registers SystemViewModel in Hilt's view model maps under a lazy class key. BindsModule maps the
 * key to the injected SystemViewModel as a ViewModel. KeyModule maps the same key to the constant
 * true.
 */
package work.siqi.app.ui.system;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SystemViewModel_HiltModules {
  private SystemViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SystemViewModel.class)
    public abstract ViewModel binds(SystemViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SystemViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
