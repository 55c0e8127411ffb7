/*
 * Shows the label for the secondary config field, chosen by the node's type.
 */
package work.siqi.app.ui.workflow

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import work.siqi.app.core.workflow.WorkflowNode
import work.siqi.app.core.workflow.WorkflowNodeType

/**
 * 根据 [node.type] 渲染不同的次级字段标签文本。
 */
internal class NodeConfigEditDialogSecondaryLabel(
    private val node: WorkflowNode,
    secondaryKeyState: MutableState<String>,
) {
    private val secondaryKey by secondaryKeyState

    @Composable
    operator fun invoke() {
        // TRIGGER, AI_CHAT and any other type without a fixed label fall through to else and show
        // the secondary key itself, which follows that state as it changes.
        val label = when (node.type) {
            WorkflowNodeType.TOOL_CALL -> "JSON 参数（支持 {{prev}}）"
            WorkflowNodeType.CONDITION -> "期望匹配值（expected）"
            WorkflowNodeType.OUTPUT -> "保存笔记标题"
            else -> secondaryKey
        }
        Text(text = label)
    }
}
