/*
 * Reports one compression run: whether it triggered, message counts before and after, tokens
 * saved, strategy, and an optional backup id and fallback note.
 */
package work.siqi.app.domain.usecase

import work.siqi.app.domain.model.CompressionStrategy

data class ContextCompressionSummary(
    val triggered: Boolean,
    val originalMessageCount: Int,
    val compressedMessageCount: Int,
    val savedTokens: Int,
    val strategy: CompressionStrategy = CompressionStrategy.LOCAL_RULE,
    val backupId: String? = null,
    val fallbackNote: String? = null,
)
