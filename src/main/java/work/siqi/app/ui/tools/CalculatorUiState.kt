/*
 * Holds calculator screen state as an immutable value, and every field defaults to empty with no
 * error set.
 */
package work.siqi.app.ui.tools

import work.siqi.app.domain.model.CalculatorHistoryItem

data class CalculatorUiState(
    val expression: String = "",
    val previewResult: String = "",
    val errorMessage: String? = null,
    val history: List<CalculatorHistoryItem> = emptyList()
)
