/*
 * Merges calculator history, clipboard history, the clipboard-monitor flag and the timer bus into
 * one hub state that is rebuilt whenever any of the four sources emits. The calculator and
 * clipboard counts are just the sizes of the latest history lists, and the timer fields are read
 * from the latest timer snapshot.
 */
package work.siqi.app.ui.tools

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import work.siqi.app.domain.repository.CalculatorHistoryRepository
import work.siqi.app.domain.repository.ClipboardHistoryRepository
import work.siqi.app.service.ClipboardMonitorBus
import work.siqi.app.service.TimerServiceBus

@HiltViewModel
class ToolsViewModel @Inject constructor(
    calculatorHistoryRepository: CalculatorHistoryRepository,
    clipboardHistoryRepository: ClipboardHistoryRepository,
) : ViewModel() {

    /**
     * combine waits until all four flows have emitted once, so until then collectors see the
     * default ToolsHubUiState(). WhileSubscribed(5000) keeps the upstream collection alive for 5 s
     * after the last collector leaves, so a brief gap such as a rotation does not restart the
     * repository flows.
     */
    val uiState: StateFlow<ToolsHubUiState> =
        combine(
            calculatorHistoryRepository.observeHistory(),
            clipboardHistoryRepository.observeHistory(),
            ClipboardMonitorBus.isMonitoring,
            TimerServiceBus.state,
        ) { calcRows, clipRows, isMonitoring, timer ->
            ToolsHubUiState(
                calculatorHistoryCount = calcRows.size,
                clipboardHistoryCount = clipRows.size,
                isClipboardMonitoring = isMonitoring,
                isTimerRunning = timer.isRunning,
                timerModeLabel = if (timer.isRunning) {
                    // The summary is empty whenever the timer is not running, even if isPaused is
                    // set; when it is running, the active mode's label gets a paused or running
                    // suffix.
                    if (timer.isPaused) "${timer.activeMode.label}已暂停" else "${timer.activeMode.label}运行中"
                } else {
                    ""
                },
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            ToolsHubUiState(),
        )
}
