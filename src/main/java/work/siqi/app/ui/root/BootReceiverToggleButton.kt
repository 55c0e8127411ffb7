/*
 * Draws the outlined toggle button for one boot receiver row, with BootReceiverToggleAction as the
 * click handler and BootReceiverToggleLabel as its text.
 */
package work.siqi.app.ui.root

import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import work.siqi.app.core.root.BootReceiverInfo

internal class BootReceiverToggleButton(
    private val onToggleReceiver: (BootReceiverInfo, Boolean) -> Unit,
    private val item: BootReceiverInfo,
    private val state: RootUiState,
) {
    @Composable
    operator fun invoke() {
            // Remembered with the callback and item as keys, so a new action is built only when
            // either one changes.
            val onClick = remember(onToggleReceiver, item) { BootReceiverToggleAction(onToggleReceiver, item) }
            // The button is enabled only while the device is rooted and no command is running.
            OutlinedButton(
                onClick = onClick,
                enabled = state.isRooted && !state.isExecuting,
            ) {
                BootReceiverToggleLabel(item)(this)
            }
    }
}
