/*
 * Immutable state for a project detail screen; it starts out loading, with no project and an empty
 * session list.
 */
package work.siqi.app.ui.projects

import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.ProjectSpace

data class ProjectDetailUiState(
    val isLoading: Boolean = true,
    val project: ProjectSpace? = null,
    val sessions: List<ChatSession> = emptyList()
)
