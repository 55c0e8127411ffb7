/*
 * Creates FileOperationWorker objects by combining a run-time Context and WorkerParameters with a
 * TaskRepository fetched from a stored provider. It does not implement Factory, because get needs
 * arguments. The assisted factory implementation calls get, and newInstance is the bare
 * constructor call.
 */
package work.siqi.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import work.siqi.app.domain.repository.TaskRepository;

public final class FileOperationWorker_Factory {
  private final Provider<TaskRepository> taskRepositoryProvider;

  public FileOperationWorker_Factory(Provider<TaskRepository> taskRepositoryProvider) {
    this.taskRepositoryProvider = taskRepositoryProvider;
  }

  public FileOperationWorker get(Context appContext, WorkerParameters workerParams) {
    // The repository is fetched on every call, so each worker gets whatever the provider's scope
    // yields.
    return newInstance(appContext, workerParams, taskRepositoryProvider.get());
  }

  public static FileOperationWorker_Factory create(
      Provider<TaskRepository> taskRepositoryProvider) {
    return new FileOperationWorker_Factory(taskRepositoryProvider);
  }

  public static FileOperationWorker newInstance(Context appContext, WorkerParameters workerParams,
      TaskRepository taskRepository) {
    return new FileOperationWorker(appContext, workerParams, taskRepository);
  }
}
