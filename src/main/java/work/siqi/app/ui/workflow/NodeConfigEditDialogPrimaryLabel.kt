/*
 * Shows the label for the primary config field, chosen by the node's type.
 */
package work.siqi.app.ui.workflow

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import work.siqi.app.core.workflow.WorkflowNode
import work.siqi.app.core.workflow.WorkflowNodeType

/**
 * 根据 [node.type] 渲染不同的主字段标签文本。
 */
internal class NodeConfigEditDialogPrimaryLabel(
    private val node: WorkflowNode,
) {

    @Composable
    operator fun invoke() {
        // This when has no else branch, so every WorkflowNodeType needs its own label here or the
        // expression stops compiling.
        val label = when (node.type) {
            WorkflowNodeType.TRIGGER -> "触发输入负载（payload）"
            WorkflowNodeType.AI_CHAT -> "提示词模板（支持 {{prev}}）"
            WorkflowNodeType.TOOL_CALL -> "工具名称（如 calculator / list_files）"
            WorkflowNodeType.CONDITION -> "操作符（not_empty / contains / equals / force_fail）"
            WorkflowNodeType.OUTPUT -> "输出模式（note / notification / note_and_notification）"
        }
        Text(text = label)
    }
}
