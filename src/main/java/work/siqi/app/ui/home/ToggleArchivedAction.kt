/*
 * Callable that hands one session and the onShowMessage callback to the view model's
 * toggleArchived when invoked.
 */
package work.siqi.app.ui.home

import work.siqi.app.domain.model.ChatSession

internal class ToggleArchivedAction(
    private val viewModel: HomeViewModel,
    private val session: ChatSession,
    private val onShowMessage: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleArchived(session, onShowMessage)
    }
}
