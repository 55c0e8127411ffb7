/*
 * Click handler that always asks the view model to open the item as a file.
 */
package work.siqi.app.ui.files

import work.siqi.app.data.files.ManagedFileItem

internal class OpenFileAction(
    private val viewModel: FilesViewModel,
    private val item: ManagedFileItem,
    private val onShowMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Unlike EnterOrOpenFileAction, it does no directory check.
        viewModel.openFile(item, onShowMessage)
    }
}
