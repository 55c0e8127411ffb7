/*
 * Holds one stored workflow's fields, with its steps kept as a single stepsJson string and
 * lastRunAt nullable.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "workflows")
data class WorkflowEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String,
    val triggerType: String,
    val stepsJson: String,
    val isEnabled: Boolean,
    val lastRunAt: Long?,
    val updatedAt: Long,
)
