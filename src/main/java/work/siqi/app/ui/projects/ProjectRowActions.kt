/*
 * Renders the edit and delete icon buttons at the end of a project row.
 */
package work.siqi.app.ui.projects

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import work.siqi.app.domain.model.ProjectSpace

@Composable
internal fun ProjectRowActions(
    project: ProjectSpace,
    editingProject: MutableState<ProjectSpace?>,
    deletingProject: MutableState<ProjectSpace?>,
) {
    Row(verticalAlignment = Alignment.Top) {
        // Only records the project in editingProject; nothing here opens an editor directly.
        IconButton(onClick = { editingProject.value = project }) {
            // The content descriptions give screen readers a label for each icon-only button.
            Icon(Icons.Filled.Edit, contentDescription = "编辑项目")
        }
        // Only records the project in deletingProject; no deletion happens in this click.
        IconButton(onClick = { deletingProject.value = project }) {
            Icon(Icons.Filled.Delete, contentDescription = "删除项目")
        }
    }
}
