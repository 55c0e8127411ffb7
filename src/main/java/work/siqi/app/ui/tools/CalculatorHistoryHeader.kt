/*
 * Adds a header item whose title shows the history count read from state. The clear action appears
 * only when history is non-empty, and tapping it merely sets showClearDialog, so confirmation is
 * left to whatever observes that flag.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import work.siqi.app.ui.theme.SiqiSectionHeader

internal fun LazyListScope.calculatorHistoryHeader(
    state: State<CalculatorUiState>,
    showClearDialog: MutableState<Boolean>,
) {
    item {
        SiqiSectionHeader(
            title = "计算历史（Room 持久化，${state.value.history.size} 条）",
            actionLabel = if (state.value.history.isNotEmpty()) "清空" else null,
            onActionClick = { showClearDialog.value = true },
        )
    }
}
