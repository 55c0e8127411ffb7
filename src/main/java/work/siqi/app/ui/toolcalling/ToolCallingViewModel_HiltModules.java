/*
 * Places ToolCallingViewModel into two maps keyed by its class. KeyModule adds a constant true
 * flag, and BindsModule adds the instance itself as a ViewModel. Neither module nor the enclosing
 * class can be instantiated, since every constructor is private.
 */
package work.siqi.app.ui.toolcalling;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ToolCallingViewModel_HiltModules {
  private ToolCallingViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ToolCallingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body; the ToolCallingViewModel it receives goes into the map upcast to ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ToolCallingViewModel.class)
    public abstract ViewModel binds(ToolCallingViewModel vm);
  }
}
