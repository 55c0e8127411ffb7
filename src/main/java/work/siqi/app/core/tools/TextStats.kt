/*
 * Immutable snapshot of counts computed over one piece of text.
 */
package work.siqi.app.core.tools

data class TextStats(
    val totalChars: Int,
    val nonWhitespaceChars: Int,
    val cjkChars: Int,
    val englishWords: Int,
    val lineCount: Int,
    val utf8Bytes: Int,
    val estimatedTokens: Int,
)
