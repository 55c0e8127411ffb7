/*
 * Fills the taskRepository field of a TaskProgressForegroundService that already exists.
 * injectMembers resolves the provider once per call and passes the repository to the static
 * injectTaskRepository.
 */
package work.siqi.app.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import work.siqi.app.domain.repository.TaskRepository;

public final class TaskProgressForegroundService_MembersInjector implements MembersInjector<TaskProgressForegroundService> {
  private final Provider<TaskRepository> taskRepositoryProvider;

  public TaskProgressForegroundService_MembersInjector(
      Provider<TaskRepository> taskRepositoryProvider) {
    this.taskRepositoryProvider = taskRepositoryProvider;
  }

  public static MembersInjector<TaskProgressForegroundService> create(
      Provider<TaskRepository> taskRepositoryProvider) {
    return new TaskProgressForegroundService_MembersInjector(taskRepositoryProvider);
  }

  @Override
  public void injectMembers(TaskProgressForegroundService instance) {
    injectTaskRepository(instance, taskRepositoryProvider.get());
  }

  public static void injectTaskRepository(TaskProgressForegroundService instance,
      TaskRepository taskRepository) {
    // This is a direct field assignment, so the field must be visible in this package and not
    // final. Repeated injection overwrites the previous repository.
    instance.taskRepository = taskRepository;
  }
}
