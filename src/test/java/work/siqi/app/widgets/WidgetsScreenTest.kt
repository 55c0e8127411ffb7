package work.siqi.app.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity
import work.siqi.app.ai.click
import work.siqi.app.ai.waitFor
import work.siqi.app.di.DatabaseModule
import work.siqi.app.ui.widgets.SiqiWidgetKind
import work.siqi.app.widget.SiqiPomodoroWidgetReceiver
import work.siqi.app.widget.SiqiWidgetShared

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class WidgetsScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun listsKindsPinsOneAndSavesQuickNote() {
        val app = compose.activity.application
        val manager = AppWidgetManager.getInstance(app)
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        compose.onNodeWithText("更多").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("桌面小组件"))
        compose.onNodeWithText("桌面小组件").performClick()

        SiqiWidgetKind.entries.forEach { compose.onNodeWithText(it.summary).assertExists() }
        compose.onAllNodesWithText("添加")[2].performClick()
        compose.waitFor {
            manager.getAppWidgetIds(ComponentName(app, SiqiPomodoroWidgetReceiver::class.java)).size == 1
        }

        compose.onNodeWithText("笔记内容").performTextInput("买牛奶\n和鸡蛋")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("最近笔记", substring = true))
        compose.onNodeWithText("保存并刷新桌面小组件").click()
        compose.waitFor { SiqiWidgetShared.readLatestNoteMirror(app).third != 0L }
        assertEquals("买牛奶" to "买牛奶\n和鸡蛋", SiqiWidgetShared.readLatestNoteMirror(app).let { it.first to it.second })
        val db = DatabaseModule.provideAppDatabase(app)
        val stored = try { runBlocking { db.quickNoteDao().getLatest() } } finally { db.close() }
        assertEquals("买牛奶\n和鸡蛋", stored?.content)
    }
}
