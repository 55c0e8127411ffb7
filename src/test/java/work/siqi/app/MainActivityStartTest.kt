package work.siqi.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import work.siqi.app.ui.theme.siqiDarkColorScheme
import work.siqi.app.ui.theme.siqiLightColorScheme

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityStartTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    private fun launch(route: String? = null) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        route?.let { intent.putExtra(MainActivity.EXTRA_TARGET_ROUTE, it) }
        scenario = ActivityScenario.launch(intent)
    }

    @After
    fun close() {
        scenario?.close()
    }

    @Test
    fun startsOnWorkbenchAndSwitchesTabs() {
        launch()
        listOf("工作台", "工具", "文件", "系统", "更多").forEach { compose.onNodeWithText(it).assertExists() }

        compose.onNodeWithText("更多").performClick()
        val list = compose.onNode(hasScrollAction())
        listOf(
            "AI 核心模块", "供应商与模型管理", "项目空间", "AI 工具调用测试台",
            "工程与连接", "开发者工具箱", "Root 高级工具中心", "SSH 远程终端与 SFTP", "局域网设备管理",
            "扩展与自动化", "可视化工作流", "插件扩展管理", "桌面小组件", "后台任务与状态中心",
            "系统偏好", "应用设置",
        ).forEach { list.performScrollToNode(hasText(it)) }

        compose.onNodeWithText("工具").performClick()
        compose.onNodeWithText("日常工具箱").assertExists()
    }

    @Test
    fun opensTheRouteTheLaunchIntentCarries() {
        launch(route = "tools/calculator")
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("表达式计算器", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun darkThemeSettingChangesTheColourScheme() {
        launch()
        fun corner(): Int {
            var pixel = 0
            scenario!!.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                pixel = bitmap.getPixel(2, view.height / 2)
            }
            return pixel
        }
        assertEquals(siqiLightColorScheme.background.toArgb(), corner())

        compose.onNodeWithContentDescription("设置").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("深色"))
        compose.onNodeWithText("深色").performClick()
        compose.waitUntil(5_000) { corner() == siqiDarkColorScheme.background.toArgb() }
    }
}
