/*
 * The application: Hilt builds the singleton component here, and WorkManager is configured on
 * demand with Hilt's worker factory, so workers receive their injected dependencies.
 */
package work.siqi.app

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class SiqiApplication : Hilt_SiqiApplication(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
}
