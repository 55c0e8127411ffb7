/*
 * Compresses a chat session's history once its estimated token use nears the model's context
 * window. It reads the session and its messages and picks a context window. Unless forced, it
 * stops early when the estimate is under the threshold. Otherwise it replaces the older non-system
 * messages with one summary message, made by the provider's remote model when possible and by a
 * local rule when not. It saves a backup of the archived messages before rewriting the session,
 * and restoring a backup is delegated to the repository.
 */
package work.siqi.app.domain.usecase

import java.util.UUID

import javax.inject.Inject

import work.siqi.app.core.AppResult
import work.siqi.app.core.TokenEstimator
import work.siqi.app.data.remote.AiGatewayClient
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.CompressedBackup
import work.siqi.app.domain.model.CompressionStrategy
import work.siqi.app.domain.model.MessageRole
import work.siqi.app.domain.model.MessageStatus
import work.siqi.app.domain.repository.ChatRepository
import work.siqi.app.domain.repository.ProviderRepository

/**
 * Stateless apart from the injected repositories and client, so each call works only from what it
 * reads from storage.
 */
class DefaultCompressContextUseCase @Inject constructor(
    private val chatRepository: ChatRepository,
    private val providerRepository: ProviderRepository,
    private val aiGatewayClient: AiGatewayClient
) : CompressContextUseCase {
    override fun shouldTrigger(
        messages: List<ChatMessage>,
        systemPrompt: String,
        contextWindow: Int,
        thresholdRatio: Double
    ): Boolean {
        // The estimate covers all messages passed in, system messages included, plus the system
        // prompt.
        val estimate = TokenEstimator.estimateMessages(messages, systemPrompt)
        return TokenEstimator.shouldTriggerCompression(estimate, contextWindow, thresholdRatio)
    }

    override suspend fun invoke(
        sessionId: String,
        maxRecentMessages: Int,
        forceCompress: Boolean,
        contextWindowOverride: Int?,
        thresholdRatio: Double
    ): AppResult<ContextCompressionSummary> {
        val session = chatRepository.getSession(sessionId)
        val allMessages = chatRepository.getMessages(sessionId)
        val systemMessages = allMessages.filter { it.role == MessageRole.SYSTEM }
        val nonSystemMessages = allMessages.filterNot { it.role == MessageRole.SYSTEM }

        // 确定上下文窗口：优先调用方覆盖值，其次会话绑定的模型，找不到时回退默认模型，再不行用兜底值
        val config = session?.let { providerRepository.getModel(it.providerId, it.modelId) }
            ?: providerRepository.getDefaultModel()?.second
        // An explicit override wins even when the session's model reports its own window; 16_384
        // applies only when neither the override nor any model config is available.
        val contextWindow = contextWindowOverride
            ?: config?.contextWindow
            ?: 16_384

        // 门槛判断（除非强制压缩）
        if (!forceCompress) {
            // Uses the full message list, so earlier compression entries (stored as SYSTEM) still
            // count towards the threshold.
            val triggered = shouldTrigger(allMessages, session?.systemPrompt.orEmpty(), contextWindow, thresholdRatio)
            if (!triggered) {
                return AppResult.Success(
                    ContextCompressionSummary(
                        triggered = false,
                        originalMessageCount = allMessages.size,
                        compressedMessageCount = allMessages.size,
                        savedTokens = 0
                    )
                )
            }
        }

        // 额外守卫：非系统消息太少直接返回
        if (nonSystemMessages.size <= maxRecentMessages) {
            return AppResult.Success(
                ContextCompressionSummary(
                    triggered = false,
                    originalMessageCount = allMessages.size,
                    compressedMessageCount = allMessages.size,
                    savedTokens = 0
                )
            )
        }

        val olderMessages = nonSystemMessages.dropLast(maxRecentMessages)
        val recentMessages = nonSystemMessages.takeLast(maxRecentMessages)

        // ── 真正 LLM 摘要，失败自动降级 LOCAL_RULE ──
        val resolvedConfig = session?.providerId?.takeIf { it.isNotBlank() }?.let { providerRepository.getProviderById(it) }
            ?: providerRepository.getDefaultModel()?.first
        val summaryModelId = session?.modelId?.takeIf { it.isNotBlank() } ?: config?.modelId.orEmpty()

        var strategy = CompressionStrategy.LOCAL_RULE
        var fallbackReason: String? = null
        // Any missing prerequisite (no provider, disabled, simulated, no key flag, blank model id)
        // goes straight to the local summary, with no network call and no fallbackReason.
        val summaryContent: String = if (resolvedConfig == null || !resolvedConfig.enabled || resolvedConfig.isSimulated ||
            !resolvedConfig.hasApiKey ||
            summaryModelId.isBlank()
        ) {
            buildLocalRuleSummary(olderMessages)
        } else {
            // A decryption exception is turned into an empty key, which selects the local summary
            // below.
            val key = runCatching { providerRepository.getDecryptedApiKey(resolvedConfig.id) }.getOrDefault("")
            if (key.isBlank()) {
                buildLocalRuleSummary(olderMessages)
            } else {
                when (val remote = aiGatewayClient.generateSummary(resolvedConfig, key, summaryModelId, olderMessages)) {
                    is AppResult.Success -> {
                        strategy = CompressionStrategy.LLM_SUMMARY
                        "【AI 摘要压缩】（已归档 ${olderMessages.size} 条历史消息 · 模型：$summaryModelId）\n${remote.data.trim()}"
                    }
                    is AppResult.Error -> {
                        strategy = CompressionStrategy.LOCAL_RULE
                        // Only a remote error records a fallbackReason; it is shown inside the
                        // local summary and returned in the result.
                        fallbackReason = "远端摘要失败（${remote.error.message}），已降级为本地规则摘要"
                        buildLocalRuleSummary(olderMessages, reason = fallbackReason)
                    }
                    // A Loading result also falls back locally, but with no reason recorded.
                    AppResult.Loading -> buildLocalRuleSummary(olderMessages)
                }
            }
        }
        val compressionEntryId = UUID.randomUUID().toString()
        val compressionEntry = ChatMessage(
            id = compressionEntryId,
            sessionId = sessionId,
            role = MessageRole.SYSTEM,
            content = summaryContent,
            tokenEstimate = TokenEstimator.estimate(summaryContent),
            createdAt = olderMessages.last().createdAt,
            status = MessageStatus.SENT,
            isCompressedSummary = true
        )

        // System messages come first, then the summary, then the recent tail. Because the summary
        // is a SYSTEM message, later runs keep it and never archive it again.
        val rebuiltMessages = systemMessages + compressionEntry + recentMessages
        // A stored tokenEstimate is used when positive; otherwise the content is estimated on the
        // fly.
        val originalTokens = allMessages.sumOf {
            if (it.tokenEstimate > 0) it.tokenEstimate else TokenEstimator.estimate(it.content)
        }
        val rebuiltTokens = rebuiltMessages.sumOf {
            if (it.tokenEstimate > 0) it.tokenEstimate else TokenEstimator.estimate(it.content)
        }
        // Clamped so a summary longer than the text it replaced reports 0 rather than a negative
        // saving, e.g. 900 − 1000 gives 0.
        val saved = (originalTokens - rebuiltTokens).coerceAtLeast(0)

        // 写入压缩备份（可回滚）
        val backup = CompressedBackup(
            id = UUID.randomUUID().toString(),
            sessionId = sessionId,
            summaryMessageId = compressionEntryId,
            summaryContent = summaryContent,
            originalMessages = olderMessages,
            originalMessageCount = olderMessages.size,
            savedTokens = saved,
            strategy = strategy,
            createdAt = System.currentTimeMillis()
        )
        // The backup is written first, so a failed save returns before the session's messages are
        // touched.
        val backupSave = chatRepository.saveCompressionBackup(backup)
        if (backupSave is AppResult.Error) return backupSave

        // If this replace fails, the backup saved above remains stored.
        val replaceResult = chatRepository.replaceSessionMessages(sessionId, rebuiltMessages)
        if (replaceResult is AppResult.Error) return replaceResult
        return AppResult.Success(
            ContextCompressionSummary(
                triggered = true,
                originalMessageCount = allMessages.size,
                compressedMessageCount = rebuiltMessages.size,
                savedTokens = saved,
                strategy = strategy,
                backupId = backup.id,
                fallbackNote = fallbackReason
            )
        )
    }

    override suspend fun restoreBackup(backupId: String): AppResult<Int> {
        // Returns the repository's result unchanged.
        return chatRepository.restoreCompressionBackup(backupId)
    }

    /**
     * 本地规则摘要：逐条列出被归档消息的角色与要点（截断）。
     * 远程摘要失败时也走它作降级。
     */
    private fun buildLocalRuleSummary(olderMessages: List<ChatMessage>, reason: String? = null): String {
        // The trailing newline from the last appendLine is removed by trimEnd at the end.
        return buildString {
            append("【本地规则摘要】已压缩 ${olderMessages.size} 条历史消息")
            if (!reason.isNullOrBlank()) append("（$reason）")
            appendLine()
            olderMessages.forEach { message ->
                val snippet = message.content
                    .replace(Regex("\\s+"), " ")
                    .trim()
                    .take(40)
                // The ellipsis test uses the trimmed length after whitespace is
                // collapsed.
                val suffix = if (message.content.replace(Regex("\\s+"), " ").trim().length > 40) "…" else ""
                appendLine("- ${message.role.displayName}：$snippet$suffix")
            }
        }.trimEnd()
    }
}
