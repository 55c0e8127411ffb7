/*
 * Renders the confirm action of the new-folder dialog, sharing the draft name and dialog
 * visibility with its owner through the passed state holders.
 */
package work.siqi.app.ui.files

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CreateFolderButton(
    private val viewModel: FilesViewModel,
    private val onShowMessage: (String) -> Unit,
    private val newFolderDraft: MutableState<String>,
    private val showNewFolderDialog: MutableState<Boolean>,
) {
    /** Confirm button of the new-folder dialog: creates the folder, clears the draft and closes the dialog. */
    @Composable
    operator fun invoke() {
        // The draft is read before it is reset, so the typed name reaches createNewFolder, and
        // clearing it afterwards leaves the next dialog empty.
        TextButton(
            onClick = {
                viewModel.createNewFolder(newFolderDraft.value, onShowMessage)
                newFolderDraft.value = ""
                showNewFolderDialog.value = false
            },
        ) {
            Text("确定")
        }
    }

}
