package work.siqi.app.widget

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import work.siqi.app.AppWorkManagerRule
import work.siqi.app.MainActivity
import work.siqi.app.ui.navigation.SiqiRoutes

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class QuickNoteWidgetTest {

    @get:Rule(order = 0)
    val work = AppWorkManagerRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun showsLatestNoteRedrawsAfterNewOneAndOpensWidgetsScreen() {
        SiqiWidgetShared.saveLatestNoteMirror(androidx.test.core.app.ApplicationProvider.getApplicationContext(), "周会", "带上周报", 1_700_000_000_000L)
        val host = WidgetHost(SiqiQuickNoteWidgetReceiver::class.java)
        host.awaitText("带上周报")

        host.tap("带上周报")
        val intent = shadowOf(host.context as android.app.Application).nextStartedActivity
        assertEquals(SiqiRoutes.WIDGETS, intent.getStringExtra(MainActivity.EXTRA_TARGET_ROUTE))
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.onNodeWithText("笔记内容").performTextInput("给花浇水")
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("最近笔记", substring = true))
            compose.onNodeWithText("保存并刷新桌面小组件").performClick()
            host.awaitText("给花浇水")
        }
    }
}
