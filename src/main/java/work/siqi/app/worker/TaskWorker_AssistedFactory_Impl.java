/*
 * Fulfils TaskWorker_AssistedFactory by passing the run-time Context and WorkerParameters to
 * TaskWorker_Factory, which supplies the TaskRepository. Both static methods wrap one new instance
 * in an InstanceFactory, so the returned provider always gives back that object.
 */
package work.siqi.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class TaskWorker_AssistedFactory_Impl implements TaskWorker_AssistedFactory {
  private final TaskWorker_Factory delegateFactory;

  TaskWorker_AssistedFactory_Impl(TaskWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TaskWorker create(Context context, WorkerParameters workerParams) {
    // No argument is altered or checked here, and the delegate builds the worker.
    return delegateFactory.get(context, workerParams);
  }

  public static Provider<TaskWorker_AssistedFactory> create(TaskWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TaskWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<TaskWorker_AssistedFactory> createFactoryProvider(
      TaskWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TaskWorker_AssistedFactory_Impl(delegateFactory));
  }
}
