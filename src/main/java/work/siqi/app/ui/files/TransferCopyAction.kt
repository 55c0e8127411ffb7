/*
 * Starts a copy by setting the shared transfer target and mode flags that a transfer flow reads.
 */
package work.siqi.app.ui.files

import androidx.compose.runtime.MutableState
import work.siqi.app.data.files.ManagedFileItem

private class TransferCopyAction(
    private val item: ManagedFileItem,
    private val transferTargetItem: MutableState<ManagedFileItem?>,
    private val transferIsMove: MutableState<Boolean>,
    private val transferForceBg: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        transferTargetItem.value = item
        // False marks this transfer as a copy; TransferMoveAction writes true to the same state.
        transferIsMove.value = false
        // Clears any earlier force-background choice so it never carries over from a previous
        // transfer.
        transferForceBg.value = false
    }
}
