/*
 * Builds ProjectDetailViewModel instances for the dependency graph from three providers: a
 * SavedStateHandle, a project-management use case and a chat repository. The constructor and
 * create() only keep the providers. get() resolves all three at call time and passes them to
 * newInstance, so each call yields a new view model with whatever SavedStateHandle the provider
 * returns at that moment.
 */
package work.siqi.app.ui.projects;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.ChatRepository;
import work.siqi.app.domain.usecase.ManageProjectUseCase;

public final class ProjectDetailViewModel_Factory implements Factory<ProjectDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ManageProjectUseCase> manageProjectUseCaseProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  public ProjectDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ManageProjectUseCase> manageProjectUseCaseProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.manageProjectUseCaseProvider = manageProjectUseCaseProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public ProjectDetailViewModel get() {
    // The SavedStateHandle is read only when the view model is built, so its provider must be able
    // to supply one whenever get() runs. The arguments follow the constructor's parameter order.
    return newInstance(savedStateHandleProvider.get(), manageProjectUseCaseProvider.get(), chatRepositoryProvider.get());
  }

  public static ProjectDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ManageProjectUseCase> manageProjectUseCaseProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    return new ProjectDetailViewModel_Factory(savedStateHandleProvider, manageProjectUseCaseProvider, chatRepositoryProvider);
  }

  /**
   * Direct constructor call for callers that already hold all three dependencies, skipping the
   * providers.
   */
  public static ProjectDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      ManageProjectUseCase manageProjectUseCase, ChatRepository chatRepository) {
    return new ProjectDetailViewModel(savedStateHandle, manageProjectUseCase, chatRepository);
  }
}
