/*
 * Immutable record of one chat message within a session; the trailing fields default to null or
 * false, so callers may omit them.
 */
package work.siqi.app.data.local.entity

data class ChatMessageEntity(
    val id: String,
    val sessionId: String,
    val role: String,
    val content: String,
    val tokenEstimate: Int,
    val createdAt: Long,
    val status: String,
    val error: String? = null,
    val isCompressedSummary: Boolean = false,
    val isSimulated: Boolean = false,
    val toolCallId: String? = null,
    val toolCallsJson: String? = null
)
