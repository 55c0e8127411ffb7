/*
 * Approximates token counts for chat text without a tokenizer: estimate walks the characters once,
 * buffering ASCII word runs and charging a weight per character category. estimateMessages sums a
 * fixed framing cost per message and for a non-blank system prompt, preferring a message's stored
 * tokenEstimate when positive. shouldTriggerCompression and usageRatio compare that total with a
 * model context window.
 */
package work.siqi.app.core

import kotlin.math.ceil
import work.siqi.app.domain.model.ChatMessage

object TokenEstimator {

    /**
     * Added once per message and once for a non-blank system prompt.
     */
    private const val MESSAGE_FRAMING_OVERHEAD = 4

    private const val CJK_CHAR_WEIGHT = 1.5

    private const val LATIN_WORD_WEIGHT = 1.3

    private const val PUNCTUATION_WEIGHT = 1.0

    /**
     * 按字符类别估算 token 数：CJK 字符逐字计权，连续的 ASCII 单词字符合并为一个词计权，
     * 空白只用于断词，其余字符按标点计权。非空文本至少计 1。
     */
    fun estimate(text: String): Int {
        if (text.isBlank()) return 0

        var estimatedTokens = 0.0
        // Length of the pending ASCII word run; charged once when any non-word character or the
        // end of text closes it.
        var currentWordLength = 0

        for (index in text.indices) {
            val character = text[index]
            when {
                isCjkChar(character) -> {
                    if (currentWordLength > 0) {
                        estimatedTokens += LATIN_WORD_WEIGHT
                        currentWordLength = 0
                    }
                    estimatedTokens += CJK_CHAR_WEIGHT
                }

                isAsciiWordChar(character) -> {
                    currentWordLength++
                }

                character.isWhitespace() -> {
                    if (currentWordLength > 0) {
                        estimatedTokens += LATIN_WORD_WEIGHT
                        currentWordLength = 0
                    }
                }

                else -> {
                    if (currentWordLength > 0) {
                        estimatedTokens += LATIN_WORD_WEIGHT
                        currentWordLength = 0
                    }
                    estimatedTokens += PUNCTUATION_WEIGHT
                }
            }
        }

        if (currentWordLength > 0) {
            estimatedTokens += LATIN_WORD_WEIGHT
        }

        // Example: "hi 你好!" gives 1.3 + 1.5 + 1.5 + 1.0 = 5.3, rounded up to 6.
        return ceil(estimatedTokens).toInt().coerceAtLeast(1)
    }

    fun estimateMessages(
        messages: List<ChatMessage>,
        systemPrompt: String = "",
    ): Int {
        val systemTokens = if (systemPrompt.isBlank()) 0 else estimate(systemPrompt) + MESSAGE_FRAMING_OVERHEAD

        return messages.sumOf { message ->
            val baseTokens = if (message.tokenEstimate > 0) {
                message.tokenEstimate
            } else {
                estimate(message.content)
            }
            baseTokens + MESSAGE_FRAMING_OVERHEAD
        } + systemTokens
    }

    fun shouldTriggerCompression(
        estimatedTokens: Int,
        contextWindow: Int,
        thresholdRatio: Double = DEFAULT_COMPRESSION_THRESHOLD,
    ): Boolean {
        if (contextWindow <= 0 || estimatedTokens <= 0) return false
        // The ratio is clamped to 0.1–1.0; for example, a window of 8000 at the default 0.8
        // triggers at 6400 tokens.
        val safeRatio = thresholdRatio.coerceIn(0.1, 1.0)
        return estimatedTokens >= (contextWindow * safeRatio)
    }

    fun usageRatio(estimatedTokens: Int, contextWindow: Int): Float {
        // Non-positive inputs yield 0; the result can exceed 1 when the tokens outgrow the window.
        if (contextWindow <= 0 || estimatedTokens <= 0) return 0f
        return (estimatedTokens.toFloat() / contextWindow.toFloat()).coerceAtLeast(0f)
    }

    const val DEFAULT_COMPRESSION_THRESHOLD = 0.8

    /**
     * Each UTF-16 char is tested alone, so each half of a surrogate pair takes the punctuation
     * weight.
     */
    private fun isCjkChar(ch: Char): Boolean =
        ch in '\u4E00'..'\u9FFF' || // CJK 统一汉字
                ch in '\u3400'..'\u4DBF' || // CJK 扩展 A
                ch in '\uF900'..'\uFAFF' || // CJK 兼容汉字
                ch in '\u2E80'..'\u2EFF' || // CJK 部首补充
                ch in '\u3040'..'\u30FF' || // 日文平假名/片假名
                ch in '\uAC00'..'\uD7AF'    // 韩文音节

    private fun isAsciiWordChar(ch: Char): Boolean =
        ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9' || ch == '_'
}
