/*
 * Copies the transient chat state with alertMessage replaced by the given value, and a null value
 * removes the alert.
 */
package work.siqi.app.ui.chat

private class TransientAlertUpdate :
    suspend (ChatViewModel.TransientChatState, String?) -> ChatViewModel.TransientChatState {
    override suspend fun invoke(
        state: ChatViewModel.TransientChatState,
        alertMessage: String?
    ): ChatViewModel.TransientChatState =
        state.copy(error = alertMessage)
}
