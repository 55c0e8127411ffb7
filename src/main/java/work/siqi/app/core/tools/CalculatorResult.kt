/*
 * Outcome of CalculatorEngine.evaluate: the computed value with its display text, or an error
 * message.
 */
package work.siqi.app.core.tools

import java.math.BigDecimal

sealed interface CalculatorResult {
    data class Success(
        val value: BigDecimal,
        /** 按 12 位有效数字格式化后的显示文本。 */
        val formatted: String,
    ) : CalculatorResult

    data class Error(val message: String) : CalculatorResult
}
