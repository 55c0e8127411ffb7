/*
 * Dagger assisted factory contract for SyncWorker, taking Context and WorkerParameters when a
 * worker is created.
 */
package work.siqi.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SyncWorker_AssistedFactory extends WorkerAssistedFactory<SyncWorker> {
}
