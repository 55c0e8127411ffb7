/*
 * Holds the state of the one foreground task as a process-wide StateFlow:
 * TaskProgressForegroundService writes each stage through update, and the tasks screen collects
 * state. The initial value describes no running task.
 */
package work.siqi.app.service

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ForegroundTaskBus {
    private val _state = MutableStateFlow(ForegroundTaskState())
    val state: StateFlow<ForegroundTaskState> = _state.asStateFlow()

    /** Replaces the whole snapshot; the service always passes a complete state. */
    internal fun update(state: ForegroundTaskState) {
        _state.value = state
    }
}
