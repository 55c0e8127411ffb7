/*
 * Renders the history section header, with an action label that depends on whether the current
 * state holds any items.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import work.siqi.app.ui.theme.SiqiSectionHeader

// Section header; the clear action is only offered when there are items.
@Composable
internal fun LazyItemScope.ClipboardClearHeaderItem(
    stateDelegate: State<ClipboardHistoryUiState>,
    showClearDialogDelegate: MutableState<Boolean>
) {
SiqiSectionHeader(
    title = "历史记录（按最近更新时间倒序）",
    actionText = if (stateDelegate.value.items.isNotEmpty()
    ) {
        "清空全部"
    } else {
        // With zero items a null action text is passed, so no clear label is offered. A click only
        // sets the shared dialog flag to true and clears nothing itself.
        null
    },
    onActionClick = { showClearDialogDelegate.value = true }
)
}
