/*
 * Puts FileOperationWorker's assisted factory into Hilt's worker factory map, keyed by the
 * worker's fully qualified class name.
 */
package work.siqi.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface FileOperationWorker_HiltModule {
  @IntoMap
  @StringKey("work.siqi.app.worker.FileOperationWorker")
  @Binds
  WorkerAssistedFactory<? extends ListenableWorker> bind(FileOperationWorker_AssistedFactory factory);
}
