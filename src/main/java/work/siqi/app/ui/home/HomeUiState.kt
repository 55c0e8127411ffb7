package work.siqi.app.ui.home

import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProjectSpace
import work.siqi.app.domain.model.ProviderConfig

/**
 * Presentation state for the Home screen.
 */
data class HomeUiState(
  val isLoading: Boolean = true,
  val searchQuery: String = "",
  val showArchived: Boolean = false,
  val sessions: List<ChatSession> = emptyList(),
  val projectsById: Map<String, ProjectSpace> = emptyMap(),
  val projectCount: Int = 0,
  val activeProvider: ProviderConfig? = null,
  val activeModel: ModelInfo? = null,
  val configuredProviderCount: Int = 0,
  val recentTaskCount: Int = 0,
  val errorMessage: String? = null,
)
