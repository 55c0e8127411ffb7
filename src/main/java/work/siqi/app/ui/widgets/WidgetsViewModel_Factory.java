/*
 * Builds WidgetsViewModel instances for Dagger by pulling an application Context and a
 * QuickNoteRepository from their providers each time get is called. The static create wraps the
 * providers once, and newInstance builds a view model directly from values already resolved.
 */
package work.siqi.app.ui.widgets;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.QuickNoteRepository;

public final class WidgetsViewModel_Factory implements Factory<WidgetsViewModel> {
  /**
   * This field holds a provider rather than a value, so each get call asks it again for the
   * context.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<QuickNoteRepository> quickNoteRepositoryProvider;

  public WidgetsViewModel_Factory(Provider<Context> appContextProvider,
      Provider<QuickNoteRepository> quickNoteRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.quickNoteRepositoryProvider = quickNoteRepositoryProvider;
  }

  @Override
  public WidgetsViewModel get() {
    // Both providers are queried on every call, so whether view models share these dependencies
    // depends on how they are scoped, not on this factory.
    return newInstance(appContextProvider.get(), quickNoteRepositoryProvider.get());
  }

  public static WidgetsViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<QuickNoteRepository> quickNoteRepositoryProvider) {
    return new WidgetsViewModel_Factory(appContextProvider, quickNoteRepositoryProvider);
  }

  public static WidgetsViewModel newInstance(Context appContext,
      QuickNoteRepository quickNoteRepository) {
    return new WidgetsViewModel(appContext, quickNoteRepository);
  }
}
