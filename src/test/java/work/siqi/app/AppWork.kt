package work.siqi.app

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.UUID
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds, failing after [timeoutMs]. */
fun awaitCondition(timeoutMs: Long = 10_000, what: () -> String = { "condition" }, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting for ${what()}" }
        Thread.yield()
    }
}

/** The finished WorkInfo of the request [id] in the app's WorkManager. */
fun awaitWork(id: UUID): WorkInfo {
    val manager = WorkManager.getInstance(ApplicationProvider.getApplicationContext())
    var info: WorkInfo? = null
    awaitCondition(what = { "work $id, now ${info?.state}" }) {
        info = manager.getWorkInfoById(id).get()
        info?.state?.isFinished == true
    }
    return info!!
}
