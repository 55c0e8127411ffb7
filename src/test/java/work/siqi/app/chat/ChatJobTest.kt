package work.siqi.app.chat

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import work.siqi.app.ai.click
import work.siqi.app.ai.waitFor
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import work.siqi.app.MainActivity
import work.siqi.app.ai.KeyStoreRule
import work.siqi.app.ai.queryDb
import work.siqi.app.ai.tap
import work.siqi.app.ai.useStubProvider
import work.siqi.app.ai.waitForText
import work.siqi.stubs.LlmStubServer

@RunWith(AndroidJUnit4::class)
class ChatJobTest {

    @get:Rule(order = 0)
    val keyStore = KeyStoreRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun newChat() {
        compose.waitForText("开始新对话")
        compose.onNodeWithText("开始新对话").click()
        compose.waitForText("开始新的对话")
    }

    private fun send(text: String) {
        compose.waitFor { compose.onAllNodes(hasContentDescription("发送")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNode(hasContentDescription("发送")).click()
    }

    private fun assistantReplies(): List<String> =
        queryDb("SELECT content FROM chat_messages WHERE role = ? ORDER BY createdAt", "assistant").map { it[0].orEmpty() }

    @Test
    fun replyStreamsIntoTheListIsSavedAndStopEndsAStream() {
        LlmStubServer("sk-chat", listOf("stub-model")).use { stub ->
            compose.useStubProvider(stub, "sk-chat")
            newChat()
            send("你好，桩模型")
            compose.waitForText("你说：「你好，桩模型」（第 1 轮）", substring = true)
            compose.waitFor { assistantReplies().any { it.startsWith("你说：「你好，桩模型」") } }

            stub.chunkDelayMs = 400
            send("请慢慢说")
            compose.waitFor {
                compose.onAllNodesWithText("正在生成…").fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNode(hasContentDescription("停止生成")).click()
            compose.waitForText("[已停止生成]", substring = true)
            val stopped = assistantReplies().last()
            assertTrue(stopped, stopped.endsWith("[已停止生成]") && !stopped.contains("第 2 轮"))
        }
    }

    @Test
    fun failedSendShowsTheErrorAndRetrySucceedsOnceTheStubIsBack() {
        val port = LlmStubServer("sk-chat", listOf("stub-model")).use { stub ->
            compose.useStubProvider(stub, "sk-chat")
            stub.port
        }
        newChat()
        send("这次会失败")
        compose.waitForText("生成失败：", substring = true)
        // The message comes before the stored failed reply reaches the list: wait for its button.
        compose.waitForText("重试")
        LlmStubServer("sk-chat", listOf("stub-model"), bindPort = port).use {
            compose.onNodeWithText("重试").click()
            compose.waitForText("你说：「这次会失败」（第 1 轮）", substring = true)
            compose.waitFor { compose.onAllNodesWithText("重试").fetchSemanticsNodes().isEmpty() }
            assertEquals(1, assistantReplies().size)
        }
    }

    @Test
    fun toolCallIsApprovedRunAndAnswered() {
        LlmStubServer("sk-chat", listOf("stub-model")).use { stub ->
            compose.useStubProvider(stub, "sk-chat")
            newChat()
            send("请用 http_get 读取 {\"url\":\"${stub.baseUrl}/models\"}")
            compose.waitForText("工具调用确认")
            compose.onNodeWithText("允许执行").click()
            compose.waitForText("工具已返回：", substring = true)
            compose.waitFor { assistantReplies().any { it.startsWith("工具已返回：") } }
            assertEquals(1, queryDb("SELECT id FROM chat_messages WHERE role = ?", "tool").size)
        }
    }

    @Test
    fun compressionOfALongSessionStoresABackupThatRestores() {
        LlmStubServer("sk-chat", listOf("stub-model")).use { stub ->
            compose.useStubProvider(stub, "sk-chat")
            newChat()
            for (turn in 1..4) {
                send("第${turn}个问题")
                compose.waitForText("（第 $turn 轮）", substring = true)
            }
            compose.waitFor { assistantReplies().size == 4 }
            compose.onNode(hasContentDescription("压缩上下文")).click()
            compose.onNodeWithText("立即压缩").click()
            compose.waitForText("已完成", substring = true)
            assertEquals(1, queryDb("SELECT id FROM compressed_backups").size)
            compose.onNode(hasContentDescription("压缩上下文")).click()
            compose.tap("撤销压缩")
            compose.waitForText("已撤销压缩", substring = true)
            compose.waitFor { assistantReplies().size == 4 }
        }
    }

    @Test
    fun localMockProviderAnswersOffline() {
        newChat()
        send("离线问候")
        compose.waitForText("模式状态: LOCAL_MOCK", substring = true)
        compose.waitFor { assistantReplies().any { it.contains("离线问候") } }
    }
}
