package work.siqi.app.tools

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class TextToolsJobTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun input(text: String) {
        compose.scrollTo(hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
    }

    private fun run(tab: String, action: String) {
        compose.onNode(hasText(tab) and hasClickAction()).performClick()
        compose.onNode(hasText(action) and hasClickAction()).performClick()
    }

    private fun assertOutput(expected: String) {
        compose.scrollTo(hasText("处理结果"))
        compose.onNode(hasText(expected) and hasSetTextAction().not()).assertExists()
    }

    @Test
    fun caseStatsBase64UrlDedupAndJsonWithInvalidBase64Error() {
        compose.openTool("文本处理工具箱")

        input("hello world\nhello world\n你好")
        val stats = compose.onAllNodes(hasAnySibling(hasText("实时统计"))).fetchSemanticsNodes()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.first()?.text }
            .chunked(2).associate { it[0] to it[1] }
        assertEquals("3", stats["行数"])
        assertEquals("2", stats["中文字符"])
        assertEquals("4", stats["英文单词"])

        run("大小写", "全大写")
        assertOutput("HELLO WORLD\nHELLO WORLD\n你好")

        run("去重行", "去重")
        assertOutput("hello world\n你好")

        run("Base64", "编码")
        assertOutput("aGVsbG8gd29ybGQKaGVsbG8gd29ybGQK5L2g5aW9")
        compose.onNodeWithText("作为输入").performClick()
        compose.onNodeWithText("解码").performClick()
        assertOutput("hello world\nhello world\n你好")

        input("a b&c=中")
        run("URL 编解码", "编码")
        assertOutput("a%20b%26c%3D%E4%B8%AD")
        compose.onNodeWithText("作为输入").performClick()
        compose.onNodeWithText("解码").performClick()
        assertOutput("a b&c=中")

        input("{\"a\":1,\"b\":[true,null]}")
        run("JSON 格式化", "格式化")
        assertOutput("{\n  \"a\": 1,\n  \"b\": [\n    true,\n    null\n  ]\n}")

        input("@@not base64@@")
        run("Base64", "解码")
        compose.onNodeWithText("Base64 解码失败：", substring = true).assertExists()
    }
}
