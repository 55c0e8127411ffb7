package work.siqi.app.ui.dev;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers DevViewModel in Dagger multibinding maps under a lazy class key. BindsModule maps the
 * key to the view model as a ViewModel, and KeyModule maps the same key to a constant true.
 */
public final class DevViewModel_HiltModules {
  private DevViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DevViewModel.class)
    public abstract ViewModel binds(DevViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DevViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
