package work.siqi.app.tools

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity
import work.siqi.app.service.TimerForegroundService
import work.siqi.app.service.TimerServiceBus
import work.siqi.app.service.TimerServiceState

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class TimerJobTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val service = ServiceDriver(TimerForegroundService::class.java)

    private fun click(text: String, substring: Boolean = true) {
        compose.onNode(hasText(text, substring = substring) and hasClickAction()).performClick()
        service.pump()
    }

    private fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        service.pump()
        compose.waitForIdle()
    }

    @Test
    fun countdownStopwatchWithLapsAndPomodoroThroughTheForegroundService() {
        TimerServiceBus.update { TimerServiceState() }
        compose.openTool("计时器 · 秒表 · 番茄钟")

        click("1分", substring = false)
        click("开始")
        // Half-second offsets keep the whole-second readout clear of the few ms the clicks take.
        advance(10_500)
        compose.onNodeWithText("00:49").assertExists()
        click("暂停")
        advance(5_000)
        compose.onNodeWithText("00:49").assertExists()
        click("继续")
        advance(5_000)
        compose.onNodeWithText("00:44").assertExists()
        click("重置")
        compose.onNodeWithText("01:00").assertExists()

        compose.onNodeWithText("秒表").performClick()
        click("开始")
        advance(3_500)
        click("打点")
        advance(2_000)
        click("打点")
        compose.onNodeWithText("计次 #2").assertExists()
        compose.onNodeWithText("00:03.", substring = true).assertExists()
        click("重置")

        compose.onNodeWithText("番茄钟").performClick()
        compose.onNodeWithText("专注时长（分钟）").performTextReplacement("1")
        compose.onNodeWithText("休息时长（分钟）").performTextReplacement("1")
        click("保存并重置番茄钟")
        click("开始")
        advance(61_000)
        compose.waitForText("已完成 1 个番茄")
        compose.onNodeWithText("休息阶段").assertExists()
        advance(60_000)
        compose.onNodeWithText("专注阶段").assertExists()
        click("重置", substring = false)
    }
}
