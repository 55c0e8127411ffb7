/*
 * Wraps the editor screen's full argument list in a callable object, so the same call to
 * WorkflowScreenContent can be replayed with a fresh Composer and changed value.
 */
package work.siqi.app.ui.workflow

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import work.siqi.app.core.workflow.WorkflowNode

/**
 * 保存编辑器内容的全部参数，重组时以同样的参数再次调用 [WorkflowScreenContent]。
 */
internal class WorkflowEditorContentLambda(
    private val state: WorkflowEditorState,
    private val onAction1: () -> Unit,
    private val onAction2: () -> Unit,
    private val onAction3: () -> Unit,
    private val onAction4: () -> Unit,
    private val onAction5: () -> Unit,
    private val onAction6: (String) -> Unit,
    private val slot7: @Composable ColumnScope.() -> Unit,
    private val onAction8: (String) -> Unit,
    private val onAction9: (WorkflowNode?) -> Unit,
    private val onAction10: () -> Unit,
    private val onAction11: () -> Unit,
    private val onAction12: (List<WorkflowNode>) -> Unit,
    private val intArg1: Int,
    private val intArg2: Int,
) : (Composer, Int) -> Unit {

    /**
     * Only composer and changed differ between calls. Every other argument is the value captured
     * at construction, so each run renders the same state and callbacks.
     */
    override fun invoke(composer: Composer, changed: Int) {
        WorkflowScreenContent(state, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, slot7, onAction8, onAction9, onAction10, onAction11, onAction12, intArg1, intArg2, composer, changed)
    }
}
