package work.siqi.app

import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.rules.ExternalResource

/**
 * Plays the system's WorkManager start-up before the activity launches: the test WorkManager
 * (synchronous executors, its own scheduler) with the configuration SiqiApplication hands out, so
 * every worker is created through the app's HiltWorkerFactory.
 */
class AppWorkManagerRule : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<SiqiApplication>()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
    }
}
