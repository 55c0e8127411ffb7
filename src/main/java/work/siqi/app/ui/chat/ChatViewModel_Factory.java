/*
 * Builds ChatViewModel instances for Dagger by holding one Provider per constructor dependency
 * and, on each get(), asking every provider for a value and handing the results to newInstance.
 * create() wraps seven providers into a factory, and newInstance() is the bare constructor call,
 * usable directly with objects that are already resolved. Nothing is cached here, so every get()
 * yields a new ChatViewModel. Whether its dependencies are shared between view models depends only
 * on how each Provider is scoped.
 */
package work.siqi.app.ui.chat;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.ChatRepository;
import work.siqi.app.domain.repository.ProjectRepository;
import work.siqi.app.domain.usecase.CompressContextUseCase;
import work.siqi.app.domain.usecase.ManageProviderUseCase;
import work.siqi.app.domain.usecase.ManageSettingsUseCase;
import work.siqi.app.domain.usecase.SendChatMessageUseCase;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  /**
   * Supplies the SavedStateHandle that goes first into the ChatViewModel constructor; it is
   * queried again on every get().
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ProjectRepository> projectRepositoryProvider;

  private final Provider<ManageProviderUseCase> manageProviderUseCaseProvider;

  private final Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider;

  private final Provider<SendChatMessageUseCase> sendChatMessageUseCaseProvider;

  private final Provider<CompressContextUseCase> compressContextUseCaseProvider;

  public ChatViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<ManageProviderUseCase> manageProviderUseCaseProvider,
      Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider,
      Provider<SendChatMessageUseCase> sendChatMessageUseCaseProvider,
      Provider<CompressContextUseCase> compressContextUseCaseProvider) {
    // The providers are only stored, never invoked, so building the factory resolves no
    // dependency; resolution waits until get().
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.manageProviderUseCaseProvider = manageProviderUseCaseProvider;
    this.manageSettingsUseCaseProvider = manageSettingsUseCaseProvider;
    this.sendChatMessageUseCaseProvider = sendChatMessageUseCaseProvider;
    this.compressContextUseCaseProvider = compressContextUseCaseProvider;
  }

  @Override
  public ChatViewModel get() {
    // Java evaluates these arguments left to right, so the SavedStateHandle is obtained first and
    // the CompressContextUseCase last. The order must match newInstance's parameters, since the
    // two use-case types in the middle could otherwise end up in the wrong slots only if their
    // types matched.
    return newInstance(savedStateHandleProvider.get(), chatRepositoryProvider.get(), projectRepositoryProvider.get(), manageProviderUseCaseProvider.get(), manageSettingsUseCaseProvider.get(), sendChatMessageUseCaseProvider.get(), compressContextUseCaseProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same seven providers in the same order.
   */
  public static ChatViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<ManageProviderUseCase> manageProviderUseCaseProvider,
      Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider,
      Provider<SendChatMessageUseCase> sendChatMessageUseCaseProvider,
      Provider<CompressContextUseCase> compressContextUseCaseProvider) {
    return new ChatViewModel_Factory(savedStateHandleProvider, chatRepositoryProvider, projectRepositoryProvider, manageProviderUseCaseProvider, manageSettingsUseCaseProvider, sendChatMessageUseCaseProvider, compressContextUseCaseProvider);
  }

  /**
   * Constructs the view model from objects that are already resolved, bypassing every Provider;
   * the parameters are passed to ChatViewModel in the order they are declared.
   */
  public static ChatViewModel newInstance(SavedStateHandle savedStateHandle,
      ChatRepository chatRepository, ProjectRepository projectRepository,
      ManageProviderUseCase manageProviderUseCase,
      ManageSettingsUseCase manageSettingsUseCase, SendChatMessageUseCase sendChatMessageUseCase,
      CompressContextUseCase compressContextUseCase) {
    return new ChatViewModel(savedStateHandle, chatRepository, projectRepository, manageProviderUseCase, manageSettingsUseCase, sendChatMessageUseCase, compressContextUseCase);
  }
}
