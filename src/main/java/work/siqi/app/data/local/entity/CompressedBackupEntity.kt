/*
 * Immutable record linking a session's summary message to its original messages, kept as one
 * string, with count, saved tokens and strategy.
 */
package work.siqi.app.data.local.entity

data class CompressedBackupEntity(
    val id: String,
    val sessionId: String,
    val summaryMessageId: String,
    val summaryContent: String,
    val originalMessagesJson: String,
    val originalMessageCount: Int,
    val savedTokens: Int,
    val strategy: String,
    val createdAt: Long
)
