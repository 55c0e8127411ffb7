/*
 * Immutable record of one calculator expression, its result and creation time.
 */
package work.siqi.app.data.local.entity

data class CalculatorHistoryEntity(
    val id: String,
    val expression: String,
    val result: String,
    val createdAt: Long
)
