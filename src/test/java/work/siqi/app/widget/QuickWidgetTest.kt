package work.siqi.app.widget

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import work.siqi.app.AppWorkManagerRule
import work.siqi.app.MainActivity

@RunWith(AndroidJUnit4::class)
class QuickWidgetTest {

    @get:Rule(order = 0)
    val work = AppWorkManagerRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun tapsOpenWorkbenchAndNewChat() {
        val host = WidgetHost(SiqiQuickWidgetReceiver::class.java)
        host.awaitText("直达 AI 对话")
        host.tap("直达 AI 对话")
        val chat = shadowOf(host.context as android.app.Application).nextStartedActivity
        assertEquals("chat/default", chat.getStringExtra(MainActivity.EXTRA_TARGET_ROUTE))
        ActivityScenario.launch<MainActivity>(chat).use {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("输入消息", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
        host.tap("思祈.Work")
        val home = shadowOf(host.context as android.app.Application).nextStartedActivity
        assertEquals("home", home.getStringExtra(MainActivity.EXTRA_TARGET_ROUTE))
    }
}
