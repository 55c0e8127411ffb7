/*
 * Renders one workflow's controls, an enable switch and a delete button, both acting through the
 * view model by workflow id.
 */
package work.siqi.app.ui.workflow

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import work.siqi.app.domain.model.WorkflowDefinition

/**
 * 工作流列表项的操作行：启用开关与删除按钮。
 */
internal class WorkflowItemRow(
    private val workflow: WorkflowDefinition,
    private val viewModel: WorkflowViewModel,
    private val onShowMessage: (String) -> Unit,
) {

    @Composable
    operator fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The switch shows workflow.isEnabled and keeps no state of its own, so it flips only
            // once a workflow with the new value is passed in. It sends the requested value, for
            // example true when turned on.
            Switch(checked = workflow.isEnabled, onCheckedChange = { viewModel.toggleWorkflow(workflow.id, it, onShowMessage) })
            IconButton(onClick = { viewModel.deleteWorkflow(workflow.id, onShowMessage) }, content = { Icon(Icons.Default.Delete, contentDescription = null) })
        }
    }
}
