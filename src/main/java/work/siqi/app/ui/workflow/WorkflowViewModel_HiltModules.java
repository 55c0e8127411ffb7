/*
 * Adds WorkflowViewModel to Hilt's view model multibinding. BindsModule puts the injected instance
 * into a ViewModel map keyed by the class, and KeyModule puts a true entry under the same key.
 */
package work.siqi.app.ui.workflow;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WorkflowViewModel_HiltModules {
  private WorkflowViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WorkflowViewModel.class)
    public abstract ViewModel binds(WorkflowViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WorkflowViewModel.class)
    public static boolean provide() {
      // Only the presence of the key is used, and the boolean makes no choice.
      return true;
    }
  }
}
