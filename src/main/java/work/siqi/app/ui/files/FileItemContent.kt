/*
 * Builds the row for one list entry by picking the item by index. Each row action either calls the
 * view model or writes to one of the shared state holders.
 */
package work.siqi.app.ui.files

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import work.siqi.app.data.files.ManagedFileItem

class FileItemContent(
    private val items: List<ManagedFileItem>,
    private val viewModel: FilesViewModel,
    private val onShowMessage: (String) -> Unit,
    private val detailItem: MutableState<ManagedFileItem?>,
    private val renameItem: MutableState<ManagedFileItem?>,
    private val renameDraft: MutableState<String>,
    private val transferTargetItem: MutableState<ManagedFileItem?>,
    private val transferIsMove: MutableState<Boolean>,
    private val transferForceBg: MutableState<Boolean>,
    private val deleteItem: MutableState<ManagedFileItem?>,
) {
    @Composable
    fun LazyItemScope.ItemContent(index: Int) {
        // Each lambda captures this item, so a tap acts on the entry the row was built for.
        val item = items[index]
        val openAction = EnterOrOpenFileAction(item, viewModel, onShowMessage)
        val detailAction = { detailItem.value = item }
        val openWithAction = OpenFileAction(viewModel, item, onShowMessage)
        // The draft starts as the current name, so renaming begins from the existing name.
        val renameAction = {
            renameItem.value = item
            renameDraft.value = item.name
        }
        // Copy and move differ only in transferIsMove. Both reset transferForceBg to false, so a
        // previous transfer's setting does not carry over.
        val copyAction = {
            transferTargetItem.value = item
            transferIsMove.value = false
            transferForceBg.value = false
        }
        val moveAction = {
            transferTargetItem.value = item
            transferIsMove.value = true
            transferForceBg.value = false
        }
        // This action only records the item in deleteItem. No deletion happens here.
        val deleteAction = { deleteItem.value = item }
        FileItemRow(
            item = item,
            onOpen = openAction,
            onDetail = detailAction,
            onOpenWith = openWithAction,
            onRename = renameAction,
            onCopy = copyAction,
            onMove = moveAction,
            onDelete = deleteAction,
        )
    }

}
