/*
 * Immutable record of copied text, its source, and creation and update times.
 */
package work.siqi.app.data.local.entity

data class ClipboardHistoryEntity(
    val id: String,
    val content: String,
    val source: String,
    val createdAt: Long,
    val updatedAt: Long
)
