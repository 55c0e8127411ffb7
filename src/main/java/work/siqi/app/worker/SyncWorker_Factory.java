/*
 * Creates SyncWorker objects from a run-time Context and WorkerParameters plus a TaskRepository
 * taken from a stored provider. create wraps the provider once. get resolves the repository and
 * hands all three values to newInstance, which is the direct constructor call.
 */
package work.siqi.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import work.siqi.app.domain.repository.TaskRepository;

public final class SyncWorker_Factory {
  private final Provider<TaskRepository> taskRepositoryProvider;

  public SyncWorker_Factory(Provider<TaskRepository> taskRepositoryProvider) {
    this.taskRepositoryProvider = taskRepositoryProvider;
  }

  public SyncWorker get(Context appContext, WorkerParameters workerParams) {
    // The provider is looked up afresh on each call, so whether workers share the repository
    // follows its binding's scope.
    return newInstance(appContext, workerParams, taskRepositoryProvider.get());
  }

  public static SyncWorker_Factory create(Provider<TaskRepository> taskRepositoryProvider) {
    return new SyncWorker_Factory(taskRepositoryProvider);
  }

  public static SyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      TaskRepository taskRepository) {
    return new SyncWorker(appContext, workerParams, taskRepository);
  }
}
