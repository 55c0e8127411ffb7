/*
 * Creates HomeViewModel objects for the dependency graph from four stored providers: a chat
 * repository, a provider-management use case, a project repository and a task repository. create()
 * and the constructor only keep the providers. get() resolves all four at call time and hands them
 * to newInstance, which calls the view model constructor directly.
 */
package work.siqi.app.ui.home;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.ChatRepository;
import work.siqi.app.domain.repository.ProjectRepository;
import work.siqi.app.domain.repository.TaskRepository;
import work.siqi.app.domain.usecase.ManageProviderUseCase;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ManageProviderUseCase> manageProviderUseCaseProvider;

  private final Provider<ProjectRepository> projectRepositoryProvider;

  private final Provider<TaskRepository> taskRepositoryProvider;

  public HomeViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<ManageProviderUseCase> manageProviderUseCaseProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.manageProviderUseCaseProvider = manageProviderUseCaseProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // Each call resolves all four dependencies again and returns a new view model. The argument
    // order here must stay in step with newInstance and the HomeViewModel constructor.
    return newInstance(chatRepositoryProvider.get(), manageProviderUseCaseProvider.get(), projectRepositoryProvider.get(), taskRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ManageProviderUseCase> manageProviderUseCaseProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider) {
    return new HomeViewModel_Factory(chatRepositoryProvider, manageProviderUseCaseProvider, projectRepositoryProvider, taskRepositoryProvider);
  }

  /**
   * Static entry point that skips the providers, so callers already holding the four dependencies
   * can build the view model directly.
   */
  public static HomeViewModel newInstance(ChatRepository chatRepository,
      ManageProviderUseCase manageProviderUseCase, ProjectRepository projectRepository,
      TaskRepository taskRepository) {
    return new HomeViewModel(chatRepository, manageProviderUseCase, projectRepository, taskRepository);
  }
}
