/*
 * Holds one message of a chat session as an immutable, kotlinx-serializable record with role,
 * text, token estimate, status, and optional error and tool-call data.
 */
package work.siqi.app.domain.model

import kotlinx.serialization.Serializable

/**
 * The trailing fields have defaults, so decoding accepts input that omits them.
 */
@Serializable
data class ChatMessage(
    val id: String,
    val sessionId: String,
    val role: MessageRole,
    val content: String,
    val tokenEstimate: Int,
    val createdAt: Long,
    val status: MessageStatus,
    val error: String? = null,
    val isCompressedSummary: Boolean = false,
    val isSimulated: Boolean = false,
    val toolCallId: String? = null,
    val toolCallsJson: String? = null,
)
