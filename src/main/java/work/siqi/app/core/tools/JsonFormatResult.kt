/*
 * Represents the outcome of formatting JSON: either formatted text with the root type, item count
 * and estimated tokens, or an error message.
 */
package work.siqi.app.core.tools

sealed interface JsonFormatResult {
    data class Valid(
        val formatted: String,
        /** 根节点类型。 */
        val rootType: String,
        /** 元素数量。 */
        val itemCount: Int,
        /** 估算总 Token 数。 */
        val estimatedTokens: Int,
    ) : JsonFormatResult

    data class Invalid(val errorMessage: String) : JsonFormatResult
}
