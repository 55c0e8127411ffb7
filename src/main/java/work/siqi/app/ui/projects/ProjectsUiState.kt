/*
 * Holds the projects screen state, which starts out loading with no items.
 */
package work.siqi.app.ui.projects

data class ProjectsUiState(
    val isLoading: Boolean = true,
    val items: List<ProjectListItem> = emptyList(),
)
