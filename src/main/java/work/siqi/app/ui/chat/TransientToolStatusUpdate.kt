/*
 * Returns a copy of the transient chat state in which only toolStatusMessage is replaced, and a
 * null value clears it.
 */
package work.siqi.app.ui.chat

private class TransientToolStatusUpdate :
    suspend (ChatViewModel.TransientChatState, String?) -> ChatViewModel.TransientChatState {
    override suspend fun invoke(
        state: ChatViewModel.TransientChatState,
        toolStatusMessage: String?
    ): ChatViewModel.TransientChatState =
        state.copy(toolStatus = toolStatusMessage)
}
