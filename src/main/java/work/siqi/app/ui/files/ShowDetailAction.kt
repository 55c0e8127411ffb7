/*
 * Click handler that marks one item as the one whose details should be shown.
 */
package work.siqi.app.ui.files

import androidx.compose.runtime.MutableState
import work.siqi.app.data.files.ManagedFileItem

private class ShowDetailAction(
    private val item: ManagedFileItem,
    private val detailItem: MutableState<ManagedFileItem?>,
) : () -> Unit {
    override fun invoke() {
        // The previous detail item, if any, is overwritten.
        detailItem.value = item
    }
}
