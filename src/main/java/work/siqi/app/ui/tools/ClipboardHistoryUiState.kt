/*
 * Screen state for a searchable clipboard history list, with a monitoring flag and an item cap.
 */
package work.siqi.app.ui.tools

import work.siqi.app.domain.model.ClipboardHistoryItem

data class ClipboardHistoryUiState(
    val query: String = "",
    val isMonitoring: Boolean = false,
    val items: List<ClipboardHistoryItem> = emptyList(),
    val maxLimit: Int = 200,
)
