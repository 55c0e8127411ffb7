/*
 * Renders one project row in a lazy list from its description, prompt status and session count.
 * Row clicks go to the detail callback, and the trailing edit and delete buttons set the shared
 * holders.
 */
package work.siqi.app.ui.projects

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FolderSpecial
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import work.siqi.app.domain.model.ProjectSpace
import work.siqi.app.ui.theme.SiqiListRow

@Composable
internal fun LazyItemScope.ProjectItemContent(
    items: List<ProjectListItem>,
    i: Int,
    onOpenProjectDetail: (String) -> Unit,
    editingProject: MutableState<ProjectSpace?>,
    deletingProject: MutableState<ProjectSpace?>,
) {
    // i must be a valid index into items, or this throws.
    val item = items[i]
    val project = item.project
    val detail =
        buildString {
            // The separator is added only after a non-blank description, so a blank description
            // leaves just the prompt status.
            if (project.description.isNotBlank()) {
                append(project.description)
                append(" · ")
            }
            append(if (project.systemPrompt.isBlank()) "继承全局提示词" else "已设专属提示词")
        }
    SiqiListRow(
        title = project.name,
        detail = detail,
        icon = Icons.Outlined.FolderSpecial,
        meta = "${item.sessionCount} 会话",
        trailing = { ProjectRowActions(project, editingProject, deletingProject) },
        onClick = { onOpenProjectDetail(project.id) },
    )
}
