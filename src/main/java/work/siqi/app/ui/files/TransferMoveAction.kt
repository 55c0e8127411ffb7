/*
 * Starts a move by setting the same shared transfer state as TransferCopyAction, differing only in
 * the mode flag.
 */
package work.siqi.app.ui.files

import androidx.compose.runtime.MutableState
import work.siqi.app.data.files.ManagedFileItem

private class TransferMoveAction(
    private val item: ManagedFileItem,
    private val transferTargetItem: MutableState<ManagedFileItem?>,
    private val transferIsMove: MutableState<Boolean>,
    private val transferForceBg: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        transferTargetItem.value = item
        // True marks a move; this is the only difference from the copy action.
        transferIsMove.value = true
        // Resets force-background so each new transfer starts in its default mode.
        transferForceBg.value = false
    }
}
