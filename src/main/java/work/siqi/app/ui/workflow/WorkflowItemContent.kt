/*
 * Renders the workflow row at one list index by decoding its step graph to count nodes and edges,
 * then showing a titled row with WorkflowItemRow's enable switch and delete button, which act
 * through the view model and report through onShowMessage. Tapping the row calls openEditor.
 */
package work.siqi.app.ui.workflow

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import work.siqi.app.core.workflow.WorkflowTopologicalSorter
import work.siqi.app.domain.model.WorkflowDefinition
import work.siqi.app.ui.theme.SiqiListRow

class WorkflowItemContent(
    private val items: List<WorkflowDefinition>,
    private val viewModel: WorkflowViewModel,
    private val onShowMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Decoding the step graph is only repeated when the steps JSON changes.
        val graph = remember(item.stepsJson) {
            WorkflowTopologicalSorter.decodeGraph(item.stepsJson)
        }
        SiqiListRow(
            title = item.name,
            subtitle = "${item.triggerType} · ${graph.nodes.size} 节点 / ${graph.edges.size} 连线\n${item.description}",
            leadingIcon = Icons.Outlined.AccountTree,
            trailing = { WorkflowItemRow(item, viewModel, onShowMessage)() },
            onClick = { viewModel.openEditor(item) },
        )
    }
}
