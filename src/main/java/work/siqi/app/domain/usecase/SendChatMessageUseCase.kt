/*
 * Runs one chat turn as a cold Flow of ChatStreamEvent: either a new user message or a retry of a
 * failed assistant reply. Tool calls that need approval are handed to
 * onToolCallConfirmationRequired, which suspends until the user decides.
 */
package work.siqi.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.toolcalling.PendingToolCallApproval

interface SendChatMessageUseCase {
    fun sendStream(
        sessionId: String,
        userText: String,
        onToolCallConfirmationRequired: suspend (List<PendingToolCallApproval>) -> Boolean,
    ): Flow<ChatStreamEvent>

    fun retryFailedMessage(
        sessionId: String,
        failedMessageId: String,
        onToolCallConfirmationRequired: suspend (List<PendingToolCallApproval>) -> Boolean,
    ): Flow<ChatStreamEvent>
}
