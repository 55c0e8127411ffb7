/*
 * Builds one boot receiver row for a lazy list from the entry at the given index. It shows the app
 * label, the full component name and a status line, with the toggle button in the trailing slot.
 */
package work.siqi.app.ui.root

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import work.siqi.app.core.root.BootReceiverInfo
import work.siqi.app.ui.theme.SiqiListRow

internal class BootReceiverItemContent(
    private val items: List<BootReceiverInfo>,
    private val onToggleReceiver: (BootReceiverInfo, Boolean) -> Unit,
    private val state: RootUiState,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val info = items[index]
        // The supporting text reads 允许自启 when the receiver is enabled and 已禁用 otherwise. The state
        // and callback are passed on to the button.
        SiqiListRow(
            title = info.appLabel,
            detail = info.componentFullName,
            supporting = if (info.isEnabled) "允许自启" else "已禁用",
            trailingContent = { BootReceiverToggleButton(onToggleReceiver, info, state)() },
        )
    }
}
