/*
 * Defines the Room row for a chat session: its title, chosen provider and model, optional project,
 * system prompt, token total, timestamps and the pinned and archived flags.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Only projectId may be null; a new session starts with no tokens, unpinned and not archived.
 */
@Entity(
    tableName = "sessions",
    indices = [Index("projectId"), Index(value = ["archived", "pinned", "updatedAt"])],
)
data class SessionEntity(
    @PrimaryKey val id: String,
    val title: String,
    val providerId: String,
    val modelId: String,
    val projectId: String? = null,
    val systemPrompt: String,
    val tokenCount: Int = 0,
    val createdAt: Long,
    val updatedAt: Long,
    val pinned: Boolean = false,
    val archived: Boolean = false,
)
