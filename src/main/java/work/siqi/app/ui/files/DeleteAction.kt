/*
 * Click handler that records which item is waiting for delete confirmation.
 */
package work.siqi.app.ui.files

import androidx.compose.runtime.MutableState
import work.siqi.app.data.files.ManagedFileItem

private class DeleteAction(
    private val item: ManagedFileItem,
    private val deleteItem: MutableState<ManagedFileItem?>,
) : () -> Unit {
    override fun invoke() {
        // Setting this starts the confirm step; nothing is deleted here.
        deleteItem.value = item
    }
}
