package work.siqi.app.ui.dev;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers LogcatViewModel in Dagger multibinding maps under a lazy class key. BindsModule maps
 * the key to the view model as a ViewModel, and KeyModule maps the same key to a constant true.
 */
public final class LogcatViewModel_HiltModules {
  private LogcatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LogcatViewModel.class)
    public abstract ViewModel binds(LogcatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LogcatViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
