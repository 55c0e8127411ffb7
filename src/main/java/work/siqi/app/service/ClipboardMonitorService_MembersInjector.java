/*
 * Fills the clipboardHistoryRepository field of a ClipboardMonitorService that already exists,
 * instead of constructing the service. injectMembers takes one repository from the provider and
 * routes it through the static injectClipboardHistoryRepository, which callers may also use
 * directly.
 */
package work.siqi.app.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import work.siqi.app.domain.repository.ClipboardHistoryRepository;

public final class ClipboardMonitorService_MembersInjector implements MembersInjector<ClipboardMonitorService> {
  private final Provider<ClipboardHistoryRepository> clipboardHistoryRepositoryProvider;

  public ClipboardMonitorService_MembersInjector(
      Provider<ClipboardHistoryRepository> clipboardHistoryRepositoryProvider) {
    this.clipboardHistoryRepositoryProvider = clipboardHistoryRepositoryProvider;
  }

  public static MembersInjector<ClipboardMonitorService> create(
      Provider<ClipboardHistoryRepository> clipboardHistoryRepositoryProvider) {
    return new ClipboardMonitorService_MembersInjector(clipboardHistoryRepositoryProvider);
  }

  @Override
  public void injectMembers(ClipboardMonitorService instance) {
    injectClipboardHistoryRepository(instance, clipboardHistoryRepositoryProvider.get());
  }

  public static void injectClipboardHistoryRepository(ClipboardMonitorService instance,
      ClipboardHistoryRepository clipboardHistoryRepository) {
    // This writes the field directly, so the field must be non-private and non-final for this to
    // compile. Calling it again replaces the earlier value.
    instance.clipboardHistoryRepository = clipboardHistoryRepository;
  }
}
