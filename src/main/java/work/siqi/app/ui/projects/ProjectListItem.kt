package work.siqi.app.ui.projects

import work.siqi.app.domain.model.ProjectSpace

/** 项目空间列表项，附带该项目的会话数量。 */
data class ProjectListItem(
    val project: ProjectSpace,
    val sessionCount: Int
)
