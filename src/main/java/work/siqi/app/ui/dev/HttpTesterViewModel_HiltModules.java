/*
 * Adds HttpTesterViewModel to Dagger multibinding maps keyed lazily by its class. BindsModule
 * contributes the view model as a ViewModel entry, and KeyModule contributes a constant true flag
 * under the same key.
 */
package work.siqi.app.ui.dev;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HttpTesterViewModel_HiltModules {
  private HttpTesterViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HttpTesterViewModel.class)
    public abstract ViewModel binds(HttpTesterViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HttpTesterViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
