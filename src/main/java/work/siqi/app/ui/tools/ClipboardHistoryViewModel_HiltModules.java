/*
 * Contributes ClipboardHistoryViewModel to two maps under its class key. KeyModule's provide adds
 * the constant true, and BindsModule's binds adds the view model upcast to ViewModel. The private
 * constructors keep the outer holder and both modules from being instantiated.
 */
package work.siqi.app.ui.tools;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ClipboardHistoryViewModel_HiltModules {
  private ClipboardHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ClipboardHistoryViewModel.class)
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
    @LazyClassKey(ClipboardHistoryViewModel.class)
    public abstract ViewModel binds(ClipboardHistoryViewModel vm);
  }
}
