/*
 * Workflow screen state, which starts loading with no workflows, editor or error.
 */
package work.siqi.app.ui.workflow

import work.siqi.app.domain.model.WorkflowDefinition

data class WorkflowUiState(
    val isLoading: Boolean = true,
    val workflows: List<WorkflowDefinition> = emptyList(),
    val editor: WorkflowEditorState? = null,
    val errorMessage: String? = null,
)
