/*
 * Defines the Room row that audits one root command: its category, exit code, output previews,
 * status and the reason it was blocked, if it was.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Only blockedReason may be null; it defaults to null.
 */
@Entity(tableName = "root_audit_logs", indices = [Index("executedAt")])
data class RootAuditLogEntity(
    @PrimaryKey val id: String,
    val command: String,
    val category: String,
    val executedAt: Long,
    val exitCode: Int,
    val stdoutPreview: String,
    val stderrPreview: String,
    val status: String,
    val blockedReason: String? = null,
)
