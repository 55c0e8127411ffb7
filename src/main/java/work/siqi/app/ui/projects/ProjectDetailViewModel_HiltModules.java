/*
 * Registers ProjectDetailViewModel in two class-keyed maps. BindsModule maps the class to the
 * instance, typed as ViewModel. KeyModule maps the same class to true, marking it as an injectable
 * view model without creating one.
 */
package work.siqi.app.ui.projects;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProjectDetailViewModel_HiltModules {
  private ProjectDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProjectDetailViewModel.class)
    public abstract ViewModel binds(ProjectDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProjectDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
