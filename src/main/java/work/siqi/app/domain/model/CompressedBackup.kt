/*
 * Immutable record pairing a session's original messages with their summary, the tokens saved and
 * the strategy used.
 */
package work.siqi.app.domain.model

data class CompressedBackup(
    val id: String,
    val sessionId: String,
    val summaryMessageId: String,
    val summaryContent: String,
    val originalMessages: List<ChatMessage>,
    val originalMessageCount: Int,
    val savedTokens: Int,
    val strategy: CompressionStrategy,
    val createdAt: Long,
)
