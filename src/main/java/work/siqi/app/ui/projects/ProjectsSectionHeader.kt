/*
 * Draws the projects section header: a title carrying the item count, plus a create action.
 */
package work.siqi.app.ui.projects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import work.siqi.app.ui.theme.SiqiSectionHeader

@Composable
internal fun ProjectsListSectionHeader(
    state: State<ProjectsUiState>,
    showCreateDialog: MutableState<Boolean>,
) {
    // Reading state.value here makes the title's count follow list changes.
    SiqiSectionHeader(
        title = "全部项目（${state.value.items.size}）",
        actionText = "新建项目",
        onAction = { showCreateDialog.value = true },
    )
}
