/*
 * Starts a rename by recording the target item and seeding the editable name text.
 */
package work.siqi.app.ui.files

import androidx.compose.runtime.MutableState
import work.siqi.app.data.files.ManagedFileItem

private class RenameAction(
    private val item: ManagedFileItem,
    private val renameItem: MutableState<ManagedFileItem?>,
    private val renameDraft: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        renameItem.value = item
        // The draft starts as the full current name, extension included, so the user edits rather
        // than retypes it.
        renameDraft.value = item.name
    }
}
