/*
 * Compression strategies, each with a stored string and a display label.
 */
package work.siqi.app.domain.model

enum class CompressionStrategy(
    val storageValue: String,
    val displayName: String,
) {
    LLM_SUMMARY(
        storageValue = "LLM_SUMMARY",
        displayName = "AI 摘要压缩",
    ),
    LOCAL_RULE(
        storageValue = "LOCAL_RULE",
        displayName = "本地规则摘要",
    ),
    ;

    companion object {
        /**
         * Matching ignores case, so "llm_summary" gives LLM_SUMMARY; any unmatched text falls back
         * to LOCAL_RULE.
         */
        fun fromStorageValue(value: String): CompressionStrategy {
            return entries.firstOrNull { it.storageValue.equals(value, ignoreCase = true) } ?: LOCAL_RULE
        }
    }
}
