/*
 * Builds DefaultManageProjectUseCase objects from providers for the project, chat and provider
 * repositories. The constructor and create only keep the providers. Resolution waits until get,
 * which reads each provider once per call and hands the results to newInstance, the single caller
 * of the use case constructor.
 */
package work.siqi.app.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.ChatRepository;
import work.siqi.app.domain.repository.ProjectRepository;
import work.siqi.app.domain.repository.ProviderRepository;

public final class DefaultManageProjectUseCase_Factory implements Factory<DefaultManageProjectUseCase> {
  private final Provider<ProjectRepository> projectRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  public DefaultManageProjectUseCase_Factory(Provider<ProjectRepository> projectRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider) {
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
  }

  @Override
  public DefaultManageProjectUseCase get() {
    // Providers are read in project, chat, provider order to match the constructor. Because the
    // three types differ, an argument in the wrong place fails to compile. Each call returns a new
    // use case, while whether the repositories are shared depends on how each provider is bound.
    return newInstance(projectRepositoryProvider.get(), chatRepositoryProvider.get(), providerRepositoryProvider.get());
  }

  public static DefaultManageProjectUseCase_Factory create(
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider) {
    return new DefaultManageProjectUseCase_Factory(projectRepositoryProvider, chatRepositoryProvider, providerRepositoryProvider);
  }

  public static DefaultManageProjectUseCase newInstance(ProjectRepository projectRepository,
      ChatRepository chatRepository, ProviderRepository providerRepository) {
    return new DefaultManageProjectUseCase(projectRepository, chatRepository, providerRepository);
  }
}
