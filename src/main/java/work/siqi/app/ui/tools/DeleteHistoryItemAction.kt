/*
 * A click-handler object that asks the view model to delete one history entry by its id.
 */
package work.siqi.app.ui.tools

import work.siqi.app.domain.model.CalculatorHistoryItem

internal class DeleteHistoryItemAction(
    private val viewModel: CalculatorViewModel,
    private val item: CalculatorHistoryItem,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteHistoryItem(item.id)
    }
}
