/*
 * Builds TasksViewModel instances from two providers, an application Context and a TaskRepository.
 * The constructor and create only store the providers. get asks each provider for a value on every
 * call and hands both to newInstance, so each call yields a new view model rather than a cached
 * one.
 */
package work.siqi.app.ui.tasks;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.TaskRepository;

public final class TasksViewModel_Factory implements Factory<TasksViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<TaskRepository> taskRepositoryProvider;

  public TasksViewModel_Factory(Provider<Context> appContextProvider,
      Provider<TaskRepository> taskRepositoryProvider) {
    this.appContextProvider = appContextProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
  }

  @Override
  public TasksViewModel get() {
    return newInstance(appContextProvider.get(), taskRepositoryProvider.get());
  }

  public static TasksViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<TaskRepository> taskRepositoryProvider) {
    return new TasksViewModel_Factory(appContextProvider, taskRepositoryProvider);
  }

  public static TasksViewModel newInstance(Context appContext, TaskRepository taskRepository) {
    return new TasksViewModel(appContext, taskRepository);
  }
}
