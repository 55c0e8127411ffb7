/*
 * Registers ToolsViewModel under its class key in two maps. KeyModule supplies a constant true,
 * and BindsModule supplies the view model as a ViewModel. Private constructors stop any of the
 * three classes from being instantiated.
 */
package work.siqi.app.ui.tools;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ToolsViewModel_HiltModules {
  private ToolsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ToolsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ToolsViewModel.class)
    public abstract ViewModel binds(ToolsViewModel vm);
  }
}
