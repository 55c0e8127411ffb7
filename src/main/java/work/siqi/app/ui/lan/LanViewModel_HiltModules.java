/*
 * Registers LanViewModel in two maps keyed by its class. BindsModule maps the class to the
 * instance, typed as ViewModel. KeyModule maps the same class to true, flagging it as injectable
 * before any instance exists.
 */
package work.siqi.app.ui.lan;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LanViewModel_HiltModules {
  private LanViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LanViewModel.class)
    public abstract ViewModel binds(LanViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LanViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
