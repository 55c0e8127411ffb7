/*
 * Wraps deleting one history entry by id through the view model as a no-argument callback. A
 * confirmation message follows.
 */
package work.siqi.app.ui.tools

import work.siqi.app.domain.model.ClipboardHistoryItem

internal class DeleteItemAction(
    private val viewModel: ClipboardHistoryViewModel,
    private val item: ClipboardHistoryItem,
    private val onShowMessage: (String) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteItem(item.id)
        onShowMessage("已删除记录")
    }
}
