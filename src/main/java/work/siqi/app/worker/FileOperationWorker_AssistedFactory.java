/*
 * Dagger assisted factory contract for FileOperationWorker, with Context and WorkerParameters
 * supplied at creation.
 */
package work.siqi.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface FileOperationWorker_AssistedFactory extends WorkerAssistedFactory<FileOperationWorker> {
}
