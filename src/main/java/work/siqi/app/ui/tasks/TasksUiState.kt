/*
 * Immutable state for the tasks screen, combining the selected filter, live items, task records,
 * foreground status and periodic sync scheduling.
 */
package work.siqi.app.ui.tasks

import work.siqi.app.domain.model.TaskRecord
import work.siqi.app.service.ForegroundTaskState

data class TasksUiState(
    val isLoading: Boolean = true,
    val selectedFilter: TaskFilter = TaskFilter.ALL,
    val liveWorkItems: List<LiveWorkItem> = emptyList(),
    val tasks: List<TaskRecord> = emptyList(),
    val foregroundTask: ForegroundTaskState = ForegroundTaskState(),
    val isPeriodicSyncScheduled: Boolean = false,
    val errorMessage: String? = null,
)
