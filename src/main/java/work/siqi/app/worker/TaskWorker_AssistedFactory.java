/*
 * Dagger assisted factory contract for TaskWorker, with Context and WorkerParameters arriving as
 * each worker is created.
 */
package work.siqi.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface TaskWorker_AssistedFactory extends WorkerAssistedFactory<TaskWorker> {
}
