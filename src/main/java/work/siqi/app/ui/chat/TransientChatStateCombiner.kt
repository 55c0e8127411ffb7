/*
 * Builds a TransientChatState from the title, the message count, the older-messages flag, the
 * streaming draft and the feedback text. The three trailing slots start as null, an empty list and
 * null, and the copy-based update classes set them.
 */
package work.siqi.app.ui.chat

import work.siqi.app.core.toolcalling.PendingToolCallApproval

private class TransientChatStateCombiner :
    suspend (String, Int, Boolean, StreamingDraft?, String?) -> ChatViewModel.TransientChatState {
    override suspend fun invoke(
        title: String,
        totalMessageCount: Int,
        hasOlderMessages: Boolean,
        streamingDraft: StreamingDraft?,
        feedbackMessage: String?
    ): ChatViewModel.TransientChatState = ChatViewModel.TransientChatState(
        title,
        totalMessageCount,
        hasOlderMessages,
        streamingDraft,
        feedbackMessage,
        null,
        emptyList<PendingToolCallApproval>(),
        null
    )
}
