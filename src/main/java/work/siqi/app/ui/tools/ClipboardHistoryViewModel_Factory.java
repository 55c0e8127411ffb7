/*
 * Builds ClipboardHistoryViewModel instances from a ClipboardHistoryRepository provider. The
 * constructor and create only store the provider. get resolves it on each call and passes the
 * repository to newInstance, which invokes the constructor, so every get gives a separate view
 * model.
 */
package work.siqi.app.ui.tools;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.ClipboardHistoryRepository;

public final class ClipboardHistoryViewModel_Factory implements Factory<ClipboardHistoryViewModel> {
  private final Provider<ClipboardHistoryRepository> repositoryProvider;

  public ClipboardHistoryViewModel_Factory(
      Provider<ClipboardHistoryRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ClipboardHistoryViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ClipboardHistoryViewModel_Factory create(
      Provider<ClipboardHistoryRepository> repositoryProvider) {
    return new ClipboardHistoryViewModel_Factory(repositoryProvider);
  }

  public static ClipboardHistoryViewModel newInstance(ClipboardHistoryRepository repository) {
    return new ClipboardHistoryViewModel(repository);
  }
}
