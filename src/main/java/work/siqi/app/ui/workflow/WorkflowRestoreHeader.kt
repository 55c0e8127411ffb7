/*
 * Renders the workflow list header, whose action restores the preset workflows.
 */
package work.siqi.app.ui.workflow

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import work.siqi.app.ui.theme.SiqiSectionHeader

/**
 * 工作流列表的标题栏，提供恢复预置示例的操作。
 */
internal class WorkflowRestoreHeader(
    private val viewModel: WorkflowViewModel,
    private val onShowMessage: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The action forwards onShowMessage, so the view model can send messages back through it.
        SiqiSectionHeader(
            title = "工作流列表（点击进入节点画布编辑器）",
            actionLabel = "恢复预置示例",
            onAction = { viewModel.restorePresetWorkflows(onShowMessage) },
        )
    }
}
