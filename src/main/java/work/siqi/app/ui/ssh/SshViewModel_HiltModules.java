/*
 * Puts SshViewModel into Hilt's view model maps. BindsModule maps a lazy class key to the injected
 * SshViewModel as a ViewModel. KeyModule maps the same key to true in a Boolean map.
 */
package work.siqi.app.ui.ssh;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SshViewModel_HiltModules {
  private SshViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SshViewModel.class)
    public abstract ViewModel binds(SshViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SshViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
