/*
 * Registers WidgetsViewModel in Hilt's view model multibinding. BindsModule maps the class key to
 * the injected instance, and KeyModule puts a true entry under the same lazy class key.
 */
package work.siqi.app.ui.widgets;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WidgetsViewModel_HiltModules {
  private WidgetsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WidgetsViewModel.class)
    public abstract ViewModel binds(WidgetsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WidgetsViewModel.class)
    public static boolean provide() {
      // The value is only a presence marker, and the key is what matters.
      return true;
    }
  }
}
