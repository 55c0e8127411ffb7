package work.siqi.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import work.siqi.stubs.AndroidKeyStoreStub
import work.siqi.stubs.LlmStubServer
import work.siqi.stubs.SshStubServer
import work.siqi.app.root.DeviceData

/**
 * Starts the app as a person would see it: MainActivity under Robolectric, with the stand-ins of
 * stubs/ in place. It prints the visible screen as text (the Compose semantics tree) and saves a
 * PNG screenshot to target/siqi-start.png. -Dsiqi.route=tools/timer opens that route, as a widget
 * or notification would. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        AndroidKeyStoreStub.install()
        // The rooted device's hosts file, in the stand-in /data that surefire's JVM sees.
        DeviceData.requireStandIn()
        File(DeviceData.MODULE_HOSTS).apply { parentFile!!.mkdirs(); writeText("127.0.0.1 localhost\n") }
        val ssh = SshStubServer("siqi", "siqi-pass")
        println("SSH stand-in: 127.0.0.1:${ssh.start()} (user siqi, password siqi-pass)")
        LlmStubServer(apiKey = "sk-local", models = listOf("stub-chat", "stub-tools")).use { llm ->
            println("LLM stand-in: ${llm.baseUrl} (API key sk-local)")
            val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            System.getProperty("siqi.route")?.let { intent.putExtra(MainActivity.EXTRA_TARGET_ROUTE, it) }
            ActivityScenario.launch<MainActivity>(intent).use { scenario ->
                compose.waitForIdle()
                println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val file = File("target/siqi-start.png")
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Screenshot: ${file.absolutePath}")
                }
            }
        }
        ssh.close()
    }
}
