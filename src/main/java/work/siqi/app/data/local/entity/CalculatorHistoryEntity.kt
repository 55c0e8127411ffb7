/*
 * Immutable record of one calculator expression, its result and creation time.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "calculator_history", indices = [Index("createdAt")])
data class CalculatorHistoryEntity(
    @PrimaryKey val id: String,
    val expression: String,
    val result: String,
    val createdAt: Long
)
