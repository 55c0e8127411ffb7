/*
 * Adds CalculatorViewModel to two maps keyed by its class. KeyModule puts in a constant true
 * entry, and BindsModule puts in the view model as a ViewModel. All constructors are private, so
 * the modules are used only through their static and abstract bindings.
 */
package work.siqi.app.ui.tools;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CalculatorViewModel_HiltModules {
  private CalculatorViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CalculatorViewModel.class)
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
    @LazyClassKey(CalculatorViewModel.class)
    public abstract ViewModel binds(CalculatorViewModel vm);
  }
}
