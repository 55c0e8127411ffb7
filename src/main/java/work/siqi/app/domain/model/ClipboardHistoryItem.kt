/*
 * Immutable record of one clipboard entry with its source and timestamps.
 */
package work.siqi.app.domain.model

data class ClipboardHistoryItem(
    val id: String,
    val content: String,
    val source: String,
    val createdAt: Long,
    val updatedAt: Long,
)
