/*
 * Lists the kinds of event one chat reply stream can emit: text progress, a final or failed
 * message, a block before sending, automatic context compression, and tool calls in numbered
 * rounds.
 */
package work.siqi.app.domain.usecase

import work.siqi.app.core.AppError
import work.siqi.app.domain.model.ChatMessage

sealed interface ChatStreamEvent {
    /**
     * messageId lets a listener tie each delta to one message.
     */
    data class StreamingDelta(
        val messageId: String,
        val accumulatedContent: String,
        val isSimulated: Boolean,
    ) : ChatStreamEvent

    data class Completed(val message: ChatMessage) : ChatStreamEvent

    data class Failed(
        val message: ChatMessage,
        val error: AppError,
        val isUnauthorized: Boolean,
    ) : ChatStreamEvent

    /**
     * needsProviderConfig tells the listener whether provider setup is what stopped the send.
     */
    data class Blocked(
        val reason: String,
        val needsProviderConfig: Boolean,
    ) : ChatStreamEvent

    data class ContextAutoCompressed(
        val summary: ContextCompressionSummary,
    ) : ChatStreamEvent

    data class ToolCallExecuting(
        val round: Int,
        val toolNames: List<String>,
    ) : ChatStreamEvent

    /**
     * Reports a single tool, whereas ToolCallExecuting lists every tool name of its round; round
     * links the two.
     */
    data class ToolCallCompleted(
        val round: Int,
        val toolName: String,
        val summary: String,
        val isSuccess: Boolean,
    ) : ChatStreamEvent
}
