package work.siqi.app.dev

import android.content.ClipboardManager
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity
import work.siqi.app.di.DatabaseModule

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class DevToolsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private fun waitForText(text: String, substring: Boolean = true, timeoutMs: Long = 10_000) {
        try {
            compose.waitUntil(timeoutMs) {
                compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
            println(compose.onRoot().printToString())
            throw e
        }
    }

    /** Bottom bar 工具 → 开发者工具箱 → the tool row titled [title]. */
    private fun openDevTool(title: String?) {
        compose.onAllNodesWithText("工具").onFirst().performClick()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("开发者工具箱"))
        compose.onNodeWithText("开发者工具箱").performClick()
        waitForText("当前构建元信息")
        if (title != null) {
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
            compose.onNodeWithText(title).performClick()
        }
    }

    private fun clipText(): String =
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    private fun field(label: String) = compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0]

    @Test
    fun devHubOpensEveryTool() {
        val tools = listOf(
            "Logcat 实时日志查看器" to "Logcat 日志查看器",
            "HTTP 请求测试器" to "发送请求",
            "设备信息 JSON 导出" to "字符",
            "ADB over WiFi 引导与检测" to "开发设置与 ADB",
            "JSON 格式化与校验" to "美化缩进 · 单行压缩 · 语法错误定位",
            "正则表达式测试器" to "实时匹配高亮 · 捕获组 · 替换预览",
            "颜色转换与取色板" to "HEX / RGB / HSL 互转 · WCAG 对比度",
            "屏幕信息与 dp/px 互算" to "真实 DisplayMetrics 参数（点击复制）",
        )
        openDevTool(null)
        for ((row, marker) in tools) {
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(row))
            compose.onNodeWithText(row).performClick()
            waitForText(marker)
            compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // The hub shows while the tool still fades out above it and takes taps: wait for the tool to leave.
            compose.waitUntil(10_000) { compose.onAllNodesWithText(marker, substring = true).fetchSemanticsNodes().isEmpty() }
            waitForText("当前构建元信息")
        }
    }

    @Test
    fun logcatStreamsFiltersPausesAndClears() {
        openDevTool("Logcat 实时日志查看器")
        waitForText("W/StubDb")
        compose.onNodeWithText("E").performClick()
        compose.waitForIdle()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(" E/", substring = true))
        assertTrue(compose.onAllNodesWithText(" W/", substring = true).fetchSemanticsNodes().isEmpty())
        field("按 Tag 或关键字过滤").performTextReplacement("StubNet")
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("E/StubNet", substring = true).fetchSemanticsNodes().isNotEmpty())
        assertTrue(compose.onAllNodesWithText("E/ActivityThread", substring = true).fetchSemanticsNodes().isEmpty())
        compose.onNodeWithContentDescription("暂停").performClick()
        compose.onNodeWithContentDescription("继续").assertExists()
        compose.onNodeWithContentDescription("清空").performClick()
        waitForText("共 0 / 0 行")
    }

    @Test
    fun deviceJsonIsCopiedAndSaved() {
        openDevTool("设备信息 JSON 导出")
        waitForText("字符")
        waitForText("\"build\"")
        compose.onNodeWithContentDescription("复制").performClick()
        assertTrue(clipText().contains("\"model\": \"robolectric\""))
        compose.onNodeWithContentDescription("保存到文件工作区").performClick()
        waitForText("已保存到文件工作区")
        val saved = File(context.filesDir, "workspace").listFiles()!!.single { it.name.startsWith("device_info_") }
        assertEquals(clipText(), saved.readText())
    }

    @Test
    fun httpTesterSendsSavesAppliesAndDeletesHistory() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/echo") { ex ->
            val body = ex.requestBody.readBytes()
            ex.responseHeaders.add("X-Echo-Token", ex.requestHeaders.getFirst("X-Token") ?: "none")
            val reply = "${ex.requestMethod} ${String(body)}".toByteArray()
            ex.sendResponseHeaders(if (ex.requestMethod == "POST") 201 else 200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/echo"
            openDevTool("HTTP 请求测试器")
            waitForText("发送请求")
            field("请求 URL").performTextReplacement("ftp://127.0.0.1/x")
            compose.onAllNodesWithText("发送请求")[1].performClick()
            waitForText("请输入以 http:// 或 https:// 开头的有效 URL")

            field("请求 URL").performTextReplacement(url)
            field("请求头").performTextReplacement("X-Token: t-42")
            compose.onAllNodesWithText("发送请求")[1].performClick()
            waitForText("HTTP 200")
            waitForText("x-echo-token: t-42")
            waitForText("GET ")

            compose.onNodeWithText("POST").performClick()
            field("请求 Body").performTextReplacement("{\"n\":1}")
            compose.onAllNodesWithText("发送请求")[1].performScrollTo().performClick()
            waitForText("HTTP 201")
            waitForText("POST {\"n\":1}")
            assertTrue(compose.onAllNodesWithText(" ms · ", substring = true).fetchSemanticsNodes().isNotEmpty())

            val dao = DatabaseModule.provideHttpRequestHistoryDao(DatabaseModule.provideAppDatabase(context))
            compose.waitUntil(5_000) { runBlocking { dao.count() } == 2 }

            compose.onNodeWithText("历史记录").performClick()
            waitForText("GET  $url")
            compose.onNodeWithText("GET  $url").performClick()
            waitForText("已回填历史请求")
            field("请求 URL").assertExistsWithText(url)
            assertTrue(compose.onAllNodesWithText("请求 Body", substring = true).fetchSemanticsNodes().isEmpty())

            compose.onNodeWithText("历史记录").performClick()
            compose.onAllNodesWithContentDescription("删除该条历史")[0].performClick()
            compose.waitUntil(5_000) { runBlocking { dao.count() } == 1 }
            // The GET row was listed before the delete: wait for the deleted POST row to leave.
            compose.waitUntil(5_000) { compose.onAllNodesWithText("POST  $url").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("GET  $url").assertExists()
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun jsonFormatterFormatsMinifiesAndLocatesErrors() {
        openDevTool("JSON 格式化与校验")
        field("原始 JSON 输入").performTextReplacement("{ \"a\" : [1, 2] }")
        compose.onNodeWithText("校验 & 格式化").performClick()
        waitForText("校验通过 · 根节点 Object（1 项）")
        waitForText("{\n  \"a\": [")
        compose.onNodeWithText("压缩").performClick()
        waitForText("{\"a\":[1,2]}", substring = false)
        field("原始 JSON 输入").performTextReplacement("{\"a\": }")
        compose.onNodeWithText("校验 & 格式化").performClick()
        waitForText("JSON 语法校验失败：")
        waitForText("offset")
    }

    @Test
    fun regexListsMatchesAndGroupsWithFlags() {
        openDevTool("正则表达式测试器")
        field("正则表达式").performTextReplacement("^b(\\d)")
        field("测试文本").performTextReplacement("a1\nb2\nB3")
        waitForText("共 2 处")
        waitForText("\$1=2")
        waitForText("\$1=3")
        compose.onNodeWithText("忽略大小写 i").performClick()
        waitForText("共 1 处")
        compose.onNodeWithText("多行 m").performClick()
        waitForText("共 0 处")
        field("正则表达式").performTextReplacement("b(\\d")
        waitForText("语法错误")
        waitForText("正则表达式语法错误：")
    }

    @Test
    fun colourConvertsHexRgbHslAndSlidersMoveIt() {
        openDevTool("颜色转换与取色板")
        field("HEX").performTextReplacement("#FF8000")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("HSL"))
        waitForText("rgb(255, 128, 0)")
        waitForText("hsl(30, 100%, 50%)")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("R (红)"))
        val sliders = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        compose.onAllNodes(sliders)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(0f) }
        compose.onAllNodes(sliders)[1].performSemanticsAction(SemanticsActions.SetProgress) { it(255f) }
        field("HEX").assertExistsWithText("#00FF00")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("HSL"))
        waitForText("hsl(120, 100%, 50%)")
    }

    @Test
    fun screenInfoConvertsDpAndPxForTheDensity() {
        val density = context.resources.displayMetrics.density
        openDevTool("屏幕信息与 dp/px 互算")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("xxhdpi(480)"))
        compose.onNodeWithText("xxhdpi(480)").performClick()
        waitForText("当前换算基准：480 dpi（density = 3.00")
        field("DP").performTextReplacement("10")
        field("PX").assertExistsWithText("30")
        field("PX").performTextReplacement("90")
        field("DP").assertExistsWithText("30")
        compose.onNodeWithText("本机(${context.resources.displayMetrics.densityDpi})").performClick()
        field("DP").performTextReplacement("20")
        field("PX").assertExistsWithText(work.siqi.app.core.tools.UnitConverter.formatValue(20.0 * density))
    }

    @Test
    fun adbWifiShowsStatusAndConnectCommands() {
        Settings.Global.putInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        openDevTool("ADB over WiFi 引导与检测")
        waitForText("已开启")
        compose.onNodeWithText("步骤 2：无线连接命令").performScrollTo()
        field("连接端口").performTextReplacement("37015")
        // The steps above already name adb connect: wait for the command with the typed port.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("adb connect ", substring = true) and hasText(":37015", substring = true), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
    }
}

private fun androidx.compose.ui.test.SemanticsNodeInteraction.assertExistsWithText(text: String) =
    this.assert(androidx.compose.ui.test.hasText(text))
