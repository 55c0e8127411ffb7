package work.siqi.app.tools

import android.app.Application
import android.app.Service
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Plays the system's part for one started service: delivers the intents the app passed to
 * startService/startForegroundService to onStartCommand, and destroys the service when the app
 * stopped it or it stopped itself.
 */
class ServiceDriver<T : Service>(private val serviceClass: Class<T>) {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private var controller: ServiceController<T>? = null
    private var startId = 0

    fun pump() {
        while (shadowOf(app).nextStoppedService != null) destroy()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className != serviceClass.name) continue
            val current = controller ?: Robolectric.buildService(serviceClass, intent).create().also { controller = it }
            current.withIntent(intent).startCommand(0, ++startId)
        }
        controller?.let { if (shadowOf(it.get()).isStoppedBySelf) destroy() }
    }

    fun destroy() {
        controller?.destroy()
        controller = null
    }
}
