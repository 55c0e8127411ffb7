/*
 * Marks a project as being edited by storing it in the shared editingProject holder.
 */
package work.siqi.app.ui.projects

import androidx.compose.runtime.MutableState
import work.siqi.app.domain.model.ProjectSpace

internal fun SetEditingProject(
    project: ProjectSpace,
    editingProject: MutableState<ProjectSpace?>,
) {
    editingProject.value = project
}
