/*
 * Implements FileOperationWorker_AssistedFactory by forwarding the two run-time arguments to
 * FileOperationWorker_Factory, which adds the injected TaskRepository. Both static methods wrap
 * one new instance in an InstanceFactory, so every lookup through the returned provider yields
 * that same object.
 */
package work.siqi.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class FileOperationWorker_AssistedFactory_Impl implements FileOperationWorker_AssistedFactory {
  private final FileOperationWorker_Factory delegateFactory;

  FileOperationWorker_AssistedFactory_Impl(FileOperationWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public FileOperationWorker create(Context context, WorkerParameters workerParams) {
    // Context and parameters pass through unchanged, and the delegate fills in the repository.
    return delegateFactory.get(context, workerParams);
  }

  public static Provider<FileOperationWorker_AssistedFactory> create(
      FileOperationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new FileOperationWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * This does the same as create but returns Dagger's internal Provider type.
   */
  public static dagger.internal.Provider<FileOperationWorker_AssistedFactory> createFactoryProvider(
      FileOperationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new FileOperationWorker_AssistedFactory_Impl(delegateFactory));
  }
}
