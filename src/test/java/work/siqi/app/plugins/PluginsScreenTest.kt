package work.siqi.app.plugins

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity
import work.siqi.app.di.DatabaseModule
import work.siqi.app.service.TimerForegroundService

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h1000dp")
class PluginsScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String, count: Int = 1, substring: Boolean = false) =
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().size == count
        }

    private fun scrollTo(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    private fun storedPlugins(): Map<String, Boolean> {
        val db = DatabaseModule.provideAppDatabase(ApplicationProvider.getApplicationContext())
        val rows = runBlocking { db.pluginDao().observeAll().first() }
        db.close()
        return rows.associate { it.name to it.isEnabled }
    }

    // A snackbar from the last action can lie over the button pressed next, so buttons are
    // pressed through their click action.
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun builtInsRunToggleUninstallRestoreAndScriptPluginRegisters() {
        compose.onNodeWithText("更多").performClick()
        scrollTo("插件扩展管理")
        compose.onNodeWithText("插件扩展管理").tap()
        // The three built-ins are stored one by one: wait for the count of all three.
        waitForText("PluginHost · 已安装 3 个插件")
        compose.onNodeWithText("番茄钟增强").assertExists()
        compose.onNodeWithText("剪贴板自动分类").assertExists()
        compose.onNodeWithText("每日一言").assertExists()

        // Each built-in runs and shows its output; the pomodoro boost starts the timer service.
        compose.onNodeWithText("运行").tap()
        waitForText("剪贴板分类统计（0 条）")
        compose.onNodeWithText("换一句").tap()
        waitForText("今日工程箴言")
        scrollTo("冲刺并开始")
        compose.onNodeWithText("冲刺并开始").tap()
        compose.waitUntil(15_000) { runCatching { scrollTo("番茄钟增强已生效") }.isSuccess }
        compose.onNodeWithText("已同步启动前台番茄钟通知服务", substring = true).assertExists()
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertEquals(TimerForegroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // Disable, enable and uninstall persist in Room; restoring brings the built-ins back.
        scrollTo("换一句")
        val quoteSwitch = hasParent(hasAnyChild(hasText("每日一言"))) and isToggleable()
        compose.onNode(quoteSwitch).tap()
        compose.waitUntil(10_000) { storedPlugins()["每日一言"] == false }
        // The card reads the stored flag after the write.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("换一句") and isNotEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(quoteSwitch).tap()
        compose.waitUntil(10_000) { storedPlugins()["每日一言"] == true }
        scrollTo("剪贴板自动分类")
        compose.onNode(hasParent(hasAnyChild(hasText("剪贴板自动分类"))) and hasContentDescription("卸载")).tap()
        compose.onNodeWithText("确认卸载").tap()
        waitForText("剪贴板自动分类", count = 0)
        assertEquals(setOf("每日一言", "番茄钟增强"), storedPlugins().keys)
        compose.onNodeWithContentDescription("恢复内置").tap()
        compose.waitUntil(10_000) { storedPlugins().size == 3 }

        // A script plugin is registered from its dialog and runs.
        scrollTo("脚本插件")
        compose.onNodeWithText("脚本插件").tap()
        compose.onNodeWithText("注册脚本插件").tap()
        compose.waitUntil(10_000) { storedPlugins()["一键晨间笔记脚本"] == true }
        compose.waitUntil(10_000) { runCatching { scrollTo("一键晨间笔记脚本") }.isSuccess }
        compose.onNode(hasParent(hasAnyChild(hasText("一键晨间笔记脚本"))) and hasText("运行")).tap()
        compose.waitUntil(15_000) { runCatching { scrollTo("受限脚本执行成功（save_note）") }.isSuccess }

        // The dynamic loader probe reports its refusal.
        scrollTo("探测动态加载")
        compose.onNodeWithText("探测动态加载").tap()
        waitForText("未找到插件文件：siqi-external://sample-plugin.dex", substring = true)
    }
}
