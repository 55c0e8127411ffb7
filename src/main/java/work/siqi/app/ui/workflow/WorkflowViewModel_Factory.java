/*
 * Builds WorkflowViewModel instances for Dagger by resolving a WorkflowRepository and a
 * WorkflowEngine from stored providers on each get call. create wraps the providers once, and
 * newInstance is the plain constructor path for dependencies that are already resolved.
 */
package work.siqi.app.ui.workflow;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.core.workflow.WorkflowEngine;
import work.siqi.app.domain.repository.WorkflowRepository;

public final class WorkflowViewModel_Factory implements Factory<WorkflowViewModel> {
  private final Provider<WorkflowRepository> workflowRepositoryProvider;

  private final Provider<WorkflowEngine> workflowEngineProvider;

  public WorkflowViewModel_Factory(Provider<WorkflowRepository> workflowRepositoryProvider,
      Provider<WorkflowEngine> workflowEngineProvider) {
    this.workflowRepositoryProvider = workflowRepositoryProvider;
    this.workflowEngineProvider = workflowEngineProvider;
  }

  @Override
  public WorkflowViewModel get() {
    // Arguments are resolved in constructor order, repository before engine. If a provider throws,
    // get throws and no view model is built.
    return newInstance(workflowRepositoryProvider.get(), workflowEngineProvider.get());
  }

  public static WorkflowViewModel_Factory create(
      Provider<WorkflowRepository> workflowRepositoryProvider,
      Provider<WorkflowEngine> workflowEngineProvider) {
    return new WorkflowViewModel_Factory(workflowRepositoryProvider, workflowEngineProvider);
  }

  public static WorkflowViewModel newInstance(WorkflowRepository workflowRepository,
      WorkflowEngine workflowEngine) {
    return new WorkflowViewModel(workflowRepository, workflowEngine);
  }
}
