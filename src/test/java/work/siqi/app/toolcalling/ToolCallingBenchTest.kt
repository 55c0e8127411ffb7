package work.siqi.app.toolcalling

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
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
@Config(qualifiers = "w411dp-h914dp")
class ToolCallingBenchTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun scrollTo(text: String) {
        compose.waitUntil(15_000) {
            runCatching {
                compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))
            }.isSuccess
        }
    }

    // The last run's snackbar can lie over a button scrolled to the bottom edge, so buttons are
    // pressed through their click action.
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun eachBuiltInToolRunsFromTheBenchAndIsLogged() {
        val hits = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            hits.incrementAndGet()
            val body = "pong ${ex.requestURI.path}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            compose.onNodeWithText("更多").performClick()
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("AI 工具调用测试台"))
            compose.onNodeWithText("AI 工具调用测试台").performClick()
            compose.waitForIdle()

            val app = ApplicationProvider.getApplicationContext<Application>()
            val port = server.address.port
            // display name, arguments, text the output shows
            val runs = listOf(
                Triple("获取设备信息", """{"include_storage": false}""", "\"sdk_int\":35"),
                Triple("列出沙箱目录", """{"dir": ""}""", "\"name\":\"workspace\""),
                Triple("读取沙箱文件", """{"path": "workspace/readme.txt"}""", "沙箱工作区示例文件"),
                Triple("表达式计算器", """{"expression": "(2 + 3) * 4"}""", "(2 + 3) * 4 = 20"),
                Triple("HTTP GET 请求", """{"url": "http://127.0.0.1:$port/bench"}""", "pong /bench"),
                Triple("受限文本回显", """{"text": "回声 42"}""", "安全回显：回声 42"),
                Triple("保存快速笔记", """{"title": "台账", "content": "第一条"}""", "已保存笔记「台账」至 Room"),
                Triple("设置倒计时器", """{"seconds": 90, "auto_start": true}""", "90 秒"),
            )
            for ((name, args, expected) in runs) {
                scrollTo(name)
                compose.onNode(hasText(name) and hasClickAction()).tap()
                compose.onNode(hasSetTextAction()).performTextReplacement(args)
                val risky = name == "HTTP GET 请求" || name == "设置倒计时器"
                scrollTo(if (risky) " 确认并执行" else " 执行工具")
                compose.onNodeWithText(if (risky) " 确认并执行" else " 执行工具").tap()
                if (risky) {
                    // Nothing has run yet: no request reached the server, no service was started.
                    compose.onNodeWithText("确认执行高危工具").assertExists()
                    if (name == "HTTP GET 请求") assertEquals(0, hits.get())
                    assertEquals(null, shadowOf(app).peekNextStartedService())
                    compose.onNodeWithText("确认执行").performClick()
                }
                scrollTo(expected)
            }
            assertEquals(1, hits.get())
            val started = shadowOf(app).nextStartedService
            assertEquals(TimerForegroundService::class.java.name, started.component?.className)

            // A missing required argument is refused by the schema check.
            scrollTo("表达式计算器")
            compose.onNode(hasText("表达式计算器") and hasClickAction()).tap()
            compose.onNode(hasSetTextAction()).performTextReplacement("{}")
            scrollTo(" 执行工具")
            compose.onNodeWithText(" 执行工具").tap()
            scrollTo("缺少必填参数：expression")

            compose.onNodeWithText("执行记录").tap()
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasText("最近 9 条执行记录")).fetchSemanticsNodes().isNotEmpty()
            }
            val db = DatabaseModule.provideAppDatabase(app)
            val logs = runBlocking { db.toolExecutionLogDao().observeRecent(50).first() }
            db.close()
            assertEquals(9, logs.size)
            assertEquals(
                setOf("get_device_info", "list_files", "read_file", "calculator", "http_get", "shell_echo", "note_save", "timer_set"),
                logs.map { it.toolName }.toSet(),
            )
            assertEquals(listOf("FAILED"), logs.filter { it.status != "SUCCEEDED" }.map { it.status })
        } finally {
            server.stop(0)
        }
    }
}
