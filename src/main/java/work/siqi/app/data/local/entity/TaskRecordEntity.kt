/*
 * Defines the Room row for a recorded task, with its status, progress and summary text.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only workRequestId may be null; it defaults to null.
 */
@Entity(tableName = "task_records")
data class TaskRecordEntity(
    @PrimaryKey val id: String,
    val title: String,
    val category: String,
    val status: String,
    val progress: Int,
    val summary: String,
    val createdAt: Long,
    val updatedAt: Long,
    val workRequestId: String? = null,
)
