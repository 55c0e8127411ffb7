/*
 * Immutable state for the widgets screen; every field has a default, so WidgetsUiState() is a
 * valid empty start.
 */
package work.siqi.app.ui.widgets

import work.siqi.app.domain.model.QuickNote
import work.siqi.app.service.TimerServiceState

data class WidgetsUiState(
    val lastRefreshCount: Int = 0,
    val quickNoteTitle: String = "",
    val quickNoteContent: String = "",
    val notes: List<QuickNote> = emptyList(),
    val timerState: TimerServiceState = TimerServiceState(),
)
