/*
 * Builds FilesViewModel instances for the dependency graph from a Context provider and a
 * LocalFileManager provider. get() resolves both and passes them to newInstance, so every call
 * returns a new view model.
 */
package work.siqi.app.ui.files;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.data.files.LocalFileManager;

public final class FilesViewModel_Factory implements Factory<FilesViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<LocalFileManager> fileManagerProvider;

  public FilesViewModel_Factory(Provider<Context> appContextProvider,
      Provider<LocalFileManager> fileManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.fileManagerProvider = fileManagerProvider;
  }

  @Override
  public FilesViewModel get() {
    // The constructor only stores the providers, and dependencies are fetched here at each call.
    // The context comes first, matching the view model constructor.
    return newInstance(appContextProvider.get(), fileManagerProvider.get());
  }

  public static FilesViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<LocalFileManager> fileManagerProvider) {
    return new FilesViewModel_Factory(appContextProvider, fileManagerProvider);
  }

  public static FilesViewModel newInstance(Context appContext, LocalFileManager fileManager) {
    return new FilesViewModel(appContext, fileManager);
  }
}
