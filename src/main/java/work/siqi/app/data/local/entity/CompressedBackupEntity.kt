/*
 * Immutable record linking a session's summary message to its original messages, kept as one
 * string, with count, saved tokens and strategy.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "compressed_backups",
    indices = [Index(value = ["sessionId", "createdAt"]), Index("summaryMessageId")],
)
data class CompressedBackupEntity(
    @PrimaryKey val id: String,
    val sessionId: String,
    val summaryMessageId: String,
    val summaryContent: String,
    val originalMessagesJson: String,
    val originalMessageCount: Int,
    val savedTokens: Int,
    val strategy: String,
    val createdAt: Long
)
