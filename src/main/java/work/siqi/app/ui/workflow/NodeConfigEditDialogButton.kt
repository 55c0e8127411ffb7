/*
 * Builds the dialog's save button, which merges the edited key/value pairs and the title into a
 * copy of the node and hands that copy to onSave.
 */
package work.siqi.app.ui.workflow

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import work.siqi.app.core.workflow.WorkflowNode

/**
 * 节点配置编辑弹窗确认按钮，收集输入并调用保存回调。
 */
internal class NodeConfigEditDialogButton(
    private val node: WorkflowNode,
    primaryKeyState: MutableState<String>,
    primaryValueState: MutableState<String>,
    secondaryKeyState: MutableState<String>,
    secondaryValueState: MutableState<String>,
    private val onSave: (WorkflowNode) -> Unit,
    titleState: MutableState<String>,
) {
    /**
     * These delegates read the MutableState value on every access, so the click handler uses what
     * was typed at click time, not at construction.
     */
    private val primaryKey by primaryKeyState
    private val primaryValue by primaryValueState
    private val secondaryKey by secondaryKeyState
    private val secondaryValue by secondaryValueState
    private val title by titleState

    @Composable
    operator fun invoke() {
        // The node itself is never changed: config starts as a copy of node.config. A title that
        // trims to blank, such as "  ", falls back to node.title.
        Button(onClick = {
            val config = node.config.toMutableMap().apply {
                // Always written, replacing any existing value under primaryKey. All other entries
                // from node.config are kept.
                put(primaryKey, primaryValue)
                // An empty secondary key skips this pair entirely.
                if (secondaryKey.isNotEmpty()) put(secondaryKey, secondaryValue)
            }
            onSave(
                node.copy(
                    title = title.trim().ifBlank { node.title },
                    config = config,
                )
            )
        }, content = { Text("保存") })
    }
}
