package work.siqi.app.projects

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import work.siqi.app.ai.click
import work.siqi.app.ai.waitFor
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import work.siqi.app.MainActivity
import work.siqi.app.ai.KeyStoreRule
import work.siqi.app.ai.clickInRow
import work.siqi.app.ai.queryDb
import work.siqi.app.ai.scrollTo
import work.siqi.app.ai.tap
import work.siqi.app.ai.useStubProvider
import work.siqi.app.ai.waitForText
import work.siqi.stubs.LlmStubServer

@RunWith(AndroidJUnit4::class)
class ProjectsJobTest {

    @get:Rule(order = 0)
    val keyStore = KeyStoreRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun projectPromptReachesTheStubAndTheProjectIsEditedAndDeleted() {
        LlmStubServer("sk-proj", listOf("stub-model")).use { stub ->
            compose.useStubProvider(stub, "sk-proj")
            compose.waitForText("开始新对话")
            compose.scrollTo("项目空间")
            compose.tap("项目空间")
            compose.waitForText("专属 System Prompt、知识备注与关联会话管理")
            compose.onNode(hasContentDescription("新建项目空间")).click()
            compose.onNodeWithText("项目名称").performTextInput("桩项目")
            compose.onNodeWithText("专属 System Prompt").performTextInput("你是桩项目助手")
            compose.onNodeWithText("保存").click()
            compose.waitForText("已创建项目空间「桩项目」")
            compose.waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
            // The message comes before the list reads the new project.
            compose.waitForText("桩项目")
            compose.tap("桩项目")
            compose.waitForText("专属 System Prompt（写入该项目下新会话）")
            compose.scrollTo("在项目中新建会话")
            compose.tap("在项目中新建会话")
            compose.waitForText("开始新的对话")
            compose.onNode(hasSetTextAction()).performTextInput("项目里的问题")
            compose.onNode(hasContentDescription("发送")).click()
            compose.waitForText("系统提示：「你是桩项目助手」", substring = true)
            val system = stub.chatRequests.last()["messages"]!!.jsonArray.first().jsonObject
            assertEquals("system", system["role"]!!.jsonPrimitive.content)
            assertEquals("你是桩项目助手", system["content"]!!.jsonPrimitive.content)

            compose.onNode(hasContentDescription("返回")).click()
            compose.waitForText("专属 System Prompt（写入该项目下新会话）")
            compose.scrollTo("项目里的问题")
            compose.onNode(hasContentDescription("返回")).click()
            compose.waitForText("项目空间")

            compose.clickInRow("桩项目", "编辑项目")
            compose.onNode(hasSetTextAction() and hasText("你是桩项目助手")).performTextReplacement("你是改过的助手")
            compose.onNodeWithText("保存").click()
            compose.waitFor {
                queryDb("SELECT systemPrompt FROM projects WHERE name = ?", "桩项目").singleOrNull()?.get(0) == "你是改过的助手"
            }

            compose.waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
            compose.clickInRow("桩项目", "删除项目")
            compose.onNodeWithText("删除").click()
            compose.waitFor { compose.onAllNodesWithText("桩项目").fetchSemanticsNodes().isEmpty() }
            assertTrue(queryDb("SELECT id FROM projects WHERE name = ?", "桩项目").isEmpty())
        }
    }
}
