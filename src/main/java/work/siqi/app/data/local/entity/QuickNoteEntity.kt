/*
 * Defines the Room row for a quick note: title, content, source, tags and timestamps, indexed on
 * updatedAt for the most-recent-first lists.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "quick_notes", indices = [Index("updatedAt")])
data class QuickNoteEntity(
    @PrimaryKey val id: String,
    val title: String,
    val content: String,
    val source: String,
    val tags: String,
    val createdAt: Long,
    val updatedAt: Long,
)
