/*
 * Adds SyncWorker's assisted factory to Hilt's map of worker factories, under the worker's fully
 * qualified class name.
 */
package work.siqi.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SyncWorker_HiltModule {
  @IntoMap
  @StringKey("work.siqi.app.worker.SyncWorker")
  @Binds
  WorkerAssistedFactory<? extends ListenableWorker> bind(SyncWorker_AssistedFactory factory);
}
