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
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val onAction3: () -> Unit,
    private val onAction4: () -> Unit,
    private val onAction5: () -> Unit,
    private val onAction6: (WorkflowNodeType) -> Unit,
    private val onAction7: (String, Float, Float) -> Unit,
    private val onAction8: (WorkflowNode) -> Unit,
    private val onAction9: (WorkflowNode) -> Unit,
    private val onAction10: () -> Unit,
    private val onAction11: () -> Unit,
    private val onAction12: (WorkflowNode) -> Unit,
) {

    /**
     * Every argument is the value captured at construction, so each run renders the same state
     * and callbacks.
     */
    @Composable
    operator fun invoke() {
        WorkflowCanvasEditorScreen(state, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, onAction8, onAction9, onAction10, onAction11, onAction12)
    }
}
