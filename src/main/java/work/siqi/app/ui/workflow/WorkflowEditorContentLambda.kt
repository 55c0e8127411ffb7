/*
 * Wraps the editor screen's full argument list in a callable object, so the same call to
 * WorkflowCanvasEditorScreen can be replayed on each composition with the captured values.
 */
package work.siqi.app.ui.workflow

import androidx.compose.runtime.Composable
import work.siqi.app.core.workflow.WorkflowNode
import work.siqi.app.core.workflow.WorkflowNodeType

/**
 * 保存编辑器内容的全部参数，重组时以同样的参数再次调用 [WorkflowCanvasEditorScreen]。
 */
internal class WorkflowEditorContentLambda(
    private val state: WorkflowEditorState,
    private val onBack: () -> Unit,
    private val onSave: () -> Unit,
    private val onRun: () -> Unit,
    private val onRunFromStart: () -> Unit,
    private val onToggleConnect: () -> Unit,
    private val onAddNode: (WorkflowNodeType) -> Unit,
    private val onMoveNode: (String, Float, Float) -> Unit,
    private val onNodeClicked: (WorkflowNode) -> Unit,
    private val onEditNode: (WorkflowNode) -> Unit,
    private val onDeleteSelectedNode: () -> Unit,
    private val onDismissEdit: () -> Unit,
    private val onSaveEditedNode: (WorkflowNode) -> Unit,
) {

    /**
     * Every argument is the value captured at construction, so each run renders the same state
     * and callbacks.
     */
    @Composable
    operator fun invoke() {
        WorkflowCanvasEditorScreen(state, onBack, onSave, onRun, onRunFromStart, onToggleConnect, onAddNode, onMoveNode, onNodeClicked, onEditNode, onDeleteSelectedNode, onDismissEdit, onSaveEditedNode)
    }
}
