/*
 * Creates TaskWorker objects from a run-time Context and WorkerParameters plus a TaskRepository
 * pulled from a stored provider. TaskWorker_AssistedFactory_Impl uses get, and newInstance is the
 * direct constructor call for when all three values are already resolved.
 */
package work.siqi.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import work.siqi.app.domain.repository.TaskRepository;

public final class TaskWorker_Factory {
  private final Provider<TaskRepository> taskRepositoryProvider;

  public TaskWorker_Factory(Provider<TaskRepository> taskRepositoryProvider) {
    this.taskRepositoryProvider = taskRepositoryProvider;
  }

  public TaskWorker get(Context appContext, WorkerParameters workerParams) {
    // The repository is resolved on each call, and the provider's scope decides whether workers
    // share it.
    return newInstance(appContext, workerParams, taskRepositoryProvider.get());
  }

  public static TaskWorker_Factory create(Provider<TaskRepository> taskRepositoryProvider) {
    return new TaskWorker_Factory(taskRepositoryProvider);
  }

  public static TaskWorker newInstance(Context appContext, WorkerParameters workerParams,
      TaskRepository taskRepository) {
    return new TaskWorker(appContext, workerParams, taskRepository);
  }
}
