/*
 * Confirm button for a pending delete: it runs the deletion through FilesViewModel and then clears
 * the shared pending-delete state. The item is fixed when the button is built, so it deletes
 * exactly the item that was confirmed.
 */
package work.siqi.app.ui.files

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import work.siqi.app.data.files.ManagedFileItem

internal class FilesDeleteConfirmButton(
    private val viewModel: FilesViewModel,
    private val item: ManagedFileItem,
    private val onShowMessage: (String) -> Unit,
    private val deleteItem: MutableState<ManagedFileItem?>,
) {
    @Composable
    operator fun invoke() {
        // The pending item is cleared right after delete returns, whatever the outcome; results
        // reach the user only through onShowMessage.
        TextButton(
            onClick = {
                val item = item
                viewModel.delete(item, onShowMessage)
                deleteItem.value = null
            },
            content = { Text("删除") },
        )
    }
}
