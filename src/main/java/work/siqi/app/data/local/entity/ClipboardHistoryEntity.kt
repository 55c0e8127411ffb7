/*
 * Immutable record of copied text, its source, and creation and update times.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "clipboard_history", indices = [Index("updatedAt"), Index("content")])
data class ClipboardHistoryEntity(
    @PrimaryKey val id: String,
    val content: String,
    val source: String,
    val createdAt: Long,
    val updatedAt: Long
)
