/*
 * Callable that opens the given session's chat by passing its id to onOpenChat.
 */
package work.siqi.app.ui.home

import work.siqi.app.domain.model.ChatSession

internal class OpenSessionAction(
    private val onOpenChat: (String) -> Unit,
    private val session: ChatSession
) : () -> Unit {
    override fun invoke() {
        onOpenChat(session.id)
    }
}
