/*
 * Records one evaluated expression, its result text and creation time.
 */
package work.siqi.app.domain.model

data class CalculatorHistoryItem(
    val id: String,
    val expression: String,
    val result: String,
    val createdAt: Long
)
