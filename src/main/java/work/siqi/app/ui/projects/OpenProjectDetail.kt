/*
 * Opens a project's detail by passing only its id to the callback.
 */
package work.siqi.app.ui.projects

import work.siqi.app.domain.model.ProjectSpace

internal fun OpenProjectDetail(
    onOpenProjectDetail: (String) -> Unit,
    project: ProjectSpace,
) {
    onOpenProjectDetail(project.id)
}
