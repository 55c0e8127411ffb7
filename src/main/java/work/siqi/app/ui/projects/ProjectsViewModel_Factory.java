/*
 * Builds ProjectsViewModel instances for the dependency graph from providers of a
 * project-management use case and a chat repository. These are the same two dependency types that
 * feed ProjectDetailViewModel, but without a SavedStateHandle. The constructor and create() only
 * store the providers. get() resolves both at call time and forwards them to newInstance.
 */
package work.siqi.app.ui.projects;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.ChatRepository;
import work.siqi.app.domain.usecase.ManageProjectUseCase;

public final class ProjectsViewModel_Factory implements Factory<ProjectsViewModel> {
  private final Provider<ManageProjectUseCase> manageProjectUseCaseProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  public ProjectsViewModel_Factory(Provider<ManageProjectUseCase> manageProjectUseCaseProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    this.manageProjectUseCaseProvider = manageProjectUseCaseProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public ProjectsViewModel get() {
    // A new view model is built on every call. The use case comes first and the repository second,
    // matching the constructor's parameter order.
    return newInstance(manageProjectUseCaseProvider.get(), chatRepositoryProvider.get());
  }

  public static ProjectsViewModel_Factory create(
      Provider<ManageProjectUseCase> manageProjectUseCaseProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    return new ProjectsViewModel_Factory(manageProjectUseCaseProvider, chatRepositoryProvider);
  }

  public static ProjectsViewModel newInstance(ManageProjectUseCase manageProjectUseCase,
      ChatRepository chatRepository) {
    return new ProjectsViewModel(manageProjectUseCase, chatRepository);
  }
}
