/*
 * Tools hub summary; defaults mean no history, no monitoring and no timer running.
 */
package work.siqi.app.ui.tools

data class ToolsHubUiState(
    val calculatorHistoryCount: Int = 0,
    val clipboardHistoryCount: Int = 0,
    val isClipboardMonitoring: Boolean = false,
    val isTimerRunning: Boolean = false,
    val timerModeLabel: String = "",
)
