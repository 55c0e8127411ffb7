package work.siqi.app.workflow

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity
import work.siqi.app.core.workflow.PresetWorkflowCatalog
import work.siqi.app.core.workflow.WorkflowTopologicalSorter
import work.siqi.app.di.DatabaseModule

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h1000dp")
class WorkflowScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String, count: Int = 1, substring: Boolean = false) =
        compose.waitUntil(20_000) {
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().size == count
        }

    private fun node(title: String): SemanticsNodeInteraction =
        compose.onNodeWithText(title)

    private fun editOperator(title: String, operator: String) {
        node(title).performClick()
        compose.onNodeWithContentDescription("编辑节点").performClick()
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement(operator)
        compose.onNodeWithText("保存").performClick()
    }

    @Test
    fun presetsAreListedEditedRunRetriedSavedAndRestored() {
        compose.onNodeWithText("更多").performClick()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("可视化工作流"))
        compose.onNodeWithText("可视化工作流").performClick()
        waitForText("剪贴板转笔记")
        compose.onNodeWithText("每日简报").assertExists()
        compose.onNodeWithText("文件整理助手").performClick()

        // Add a node, connect the output to it, and try to close a cycle back to the trigger.
        compose.onNodeWithText("+条件分支").performClick()
        compose.onNodeWithText("连线模式").performClick()
        node("保存整理建议笔记").performClick()
        node("条件分支 #6").performClick()
        waitForText("5 连线", substring = true)
        node("条件分支 #6").performClick()
        node("手动触发整理").performClick()
        waitForText("连线被拒绝：工作流存在循环依赖", substring = true)
        compose.onNodeWithText("6 节点 · 5 连线（拖拽节点调整布局）").assertExists()
        compose.onNodeWithText("连线中…").performClick()

        // Save, leave and reopen: the workflow comes back as saved.
        compose.onNodeWithContentDescription("保存工作流").performClick()
        waitForText("已保存工作流「文件整理助手」至 Room 数据库")
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("6 节点 / 5 连线", substring = true)
        compose.onNodeWithText("文件整理助手").performClick()
        compose.onNodeWithText("6 节点 · 5 连线（拖拽节点调整布局）").assertExists()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val db = DatabaseModule.provideAppDatabase(context)
        val stored = runBlocking { db.workflowDao().getById(PresetWorkflowCatalog.ID_FILE_ORGANIZER) }!!
        db.close()
        assertEquals(6, WorkflowTopologicalSorter.decodeGraph(stored.stepsJson).nodes.size)

        // Run: every node runs and shows its status.
        compose.onNodeWithContentDescription("执行工作流").performClick()
        waitForText("工作流「文件整理助手」拓扑执行完成（共 6 个节点）")
        waitForText("成功", count = 6)

        // A failing node is marked and stops the run; after fixing it, retry completes.
        editOperator("检查目录非空", "force_fail")
        compose.onNodeWithContentDescription("执行工作流").performClick()
        waitForText("从头重试")
        compose.onNodeWithText("错误：条件节点触发故障测试", substring = true).assertExists()
        assertEquals(1, compose.onAllNodesWithText("失败").fetchSemanticsNodes().size)
        assertEquals(2, compose.onAllNodesWithText("成功").fetchSemanticsNodes().size)
        editOperator("检查目录非空", "contains")
        compose.onNodeWithText("从头重试").performClick()
        waitForText("工作流「文件整理助手」拓扑执行完成（共 6 个节点）")
        waitForText("成功", count = 6)

        // Restoring the presets brings back the original graph.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("恢复预置示例").performClick()
        waitForText("5 节点 / 4 连线", substring = true, count = 1)
    }
}
