/*
 * Wraps the deletion of one history entry as a no-argument function, which deletes by the entry's
 * id when invoked.
 */
package work.siqi.app.ui.dev

import work.siqi.app.domain.model.HttpRequestHistoryItem

internal class DeleteHistoryAction(
    private val viewModel: HttpTesterViewModel,
    private val item: HttpRequestHistoryItem,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteHistory(item.id)
    }
}
