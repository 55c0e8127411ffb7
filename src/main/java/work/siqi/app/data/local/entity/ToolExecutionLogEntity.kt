/*
 * Defines the Room row that logs one tool call: its arguments, summarized and raw result, status
 * and timing.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Only sessionId may be null; it defaults to null.
 */
@Entity(tableName = "tool_execution_logs", indices = [Index("executedAt")])
data class ToolExecutionLogEntity(
    @PrimaryKey val id: String,
    val sessionId: String? = null,
    val toolName: String,
    val argumentsJson: String,
    val resultSummary: String,
    val rawResult: String,
    val durationMs: Long,
    val status: String,
    val executedAt: Long,
)
