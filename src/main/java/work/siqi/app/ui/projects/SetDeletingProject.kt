/*
 * Marks a project for deletion by storing it in the shared deletingProject holder.
 */
package work.siqi.app.ui.projects

import androidx.compose.runtime.MutableState
import work.siqi.app.domain.model.ProjectSpace

internal fun SetDeletingProject(
    project: ProjectSpace,
    deletingProject: MutableState<ProjectSpace?>,
) {
    deletingProject.value = project
}
