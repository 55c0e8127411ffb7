/*
 * Defines context compression for a chat session: shouldTrigger weighs messages, system prompt and
 * window size against a ratio, invoke compresses and returns a summary, and restoreBackup takes a
 * backup id.
 */
package work.siqi.app.domain.usecase

import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ChatMessage

interface CompressContextUseCase {
    suspend operator fun invoke(
        sessionId: String,
        maxRecentMessages: Int = DEFAULT_KEEP_RECENT_MESSAGES,
        forceCompress: Boolean = true,
        contextWindowOverride: Int? = null,
        thresholdRatio: Double = 0.8,
    ): AppResult<ContextCompressionSummary>

    fun shouldTrigger(
        messages: List<ChatMessage>,
        systemPrompt: String,
        contextWindow: Int,
        thresholdRatio: Double = 0.8,
    ): Boolean

    /**
     * The backupId in a ContextCompressionSummary is a value this can take.
     */
    suspend fun restoreBackup(backupId: String): AppResult<Int>

    companion object {
        const val DEFAULT_CONTEXT_WINDOW = 16384
        const val DEFAULT_KEEP_RECENT_MESSAGES = 6
        const val LOCAL_RULE_SNIPPET_LENGTH = 40
    }
}
