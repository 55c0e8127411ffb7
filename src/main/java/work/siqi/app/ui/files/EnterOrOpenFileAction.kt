/*
 * Click handler for a file row that navigates into folders and opens everything else.
 */
package work.siqi.app.ui.files

import work.siqi.app.data.files.ManagedFileItem

internal class EnterOrOpenFileAction(
    private val item: ManagedFileItem,
    private val viewModel: FilesViewModel,
    private val onShowMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Only files get the message callback; entering a directory reports nothing through it.
        if (item.isDirectory) viewModel.enterDirectory(item) else viewModel.openFile(item, onShowMessage)
    }
}
