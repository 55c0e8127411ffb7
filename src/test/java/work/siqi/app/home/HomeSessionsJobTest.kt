package work.siqi.app.home

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import work.siqi.app.ai.click
import work.siqi.app.ai.waitFor
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import work.siqi.app.MainActivity
import work.siqi.app.ai.KeyStoreRule
import work.siqi.app.ai.clickInRow
import work.siqi.app.ai.queryDb
import work.siqi.app.ai.scrollTo
import work.siqi.app.ai.tap
import work.siqi.app.ai.waitForText

@RunWith(AndroidJUnit4::class)
class HomeSessionsJobTest {

    @get:Rule(order = 0)
    val keyStore = KeyStoreRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun chatWith(text: String) {
        compose.waitFor { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.scrollTo("开始新对话")
        compose.onNodeWithText("开始新对话").click()
        compose.waitForText("开始新的对话")
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNode(hasContentDescription("发送")).click()
        compose.waitForText("模式状态: LOCAL_MOCK", substring = true)
        compose.onNode(hasContentDescription("返回")).click()
        compose.waitForText("开始新对话")
        compose.scrollTo(text)
    }

    private fun gone(text: String) = compose.waitFor {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    private fun sessionFlag(column: String, title: String): String? =
        queryDb("SELECT $column FROM sessions WHERE title = ?", title).single()[0]

    @Test
    fun sessionsAreSearchedPinnedRenamedArchivedAndOpened() {
        chatWith("苹果话题")
        chatWith("香蕉话题")

        compose.scrollTo("活跃会话")
        compose.onNode(hasSetTextAction() and hasText("搜索会话")).performTextInput("苹果")
        gone("香蕉话题")
        compose.scrollTo("苹果话题")
        compose.onNode(hasContentDescription("清除搜索")).click()
        compose.scrollTo("香蕉话题")

        compose.clickInRow("香蕉话题", "会话操作")
        compose.onNodeWithText("置顶").click()
        compose.waitForText("已置顶会话")
        assertEquals("1", sessionFlag("pinned", "香蕉话题"))

        compose.clickInRow("香蕉话题", "会话操作")
        compose.onNodeWithText("重命名").click()
        compose.onNode(hasSetTextAction() and hasText("香蕉话题")).performTextReplacement("水果讨论")
        compose.onNodeWithText("确定").click()
        compose.waitForText("已重命名会话")
        compose.scrollTo("水果讨论")

        compose.clickInRow("水果讨论", "会话操作")
        compose.onNodeWithText("归档").click()
        gone("水果讨论")
        assertEquals("1", sessionFlag("archived", "水果讨论"))
        compose.tap("已归档")
        compose.scrollTo("水果讨论")
        compose.tap("活跃会话")
        compose.scrollTo("苹果话题")
        compose.tap("苹果话题")
        compose.waitForText("模式状态: LOCAL_MOCK", substring = true)
        compose.onAllNodesWithText("苹果话题")[0].assertExists()
    }
}
