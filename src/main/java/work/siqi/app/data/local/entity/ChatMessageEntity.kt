/*
 * Immutable record of one chat message within a session; the trailing fields default to null or
 * false, so callers may omit them.
 */
package work.siqi.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "chat_messages", indices = [Index(value = ["sessionId", "createdAt"])])
data class ChatMessageEntity(
    @PrimaryKey val id: String,
    val sessionId: String,
    val role: String,
    val content: String,
    val tokenEstimate: Int,
    val createdAt: Long,
    val status: String,
    val error: String? = null,
    @ColumnInfo(defaultValue = "0") val isCompressedSummary: Boolean = false,
    @ColumnInfo(defaultValue = "0") val isSimulated: Boolean = false,
    val toolCallId: String? = null,
    val toolCallsJson: String? = null
)
