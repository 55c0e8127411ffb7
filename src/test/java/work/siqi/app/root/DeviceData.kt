package work.siqi.app.root

import java.io.File
import org.junit.Assert.assertTrue

/** Where the stand-in rooted device keeps its files (see stubs/bin/device-data-ns). */
object DeviceData {
    /** The Magisk module hosts file RootToolsExecutor tries first. */
    const val MODULE_HOSTS = "/data/adb/modules/hosts/system/etc/hosts"

    /** Fails unless /data is the stand-in's private tmpfs, so no test ever writes this machine's /data. */
    fun requireStandIn() {
        val dataMount = File("/proc/self/mountinfo").readLines().any { it.split(" ")[4] == "/data" && it.contains(" device-data ") }
        assertTrue("run the tests through stubs/bin/device-java (surefire <jvm>)", dataMount)
    }
}
