/*
 * Immutable chat session record compared by value.
 */
package work.siqi.app.domain.model

/**
 * Callers must pass id, title, providerId, modelId and both timestamps; every other field has a
 * default.
 */
data class ChatSession(
    val id: String,
    val title: String,
    val providerId: String,
    val modelId: String,
    val projectId: String? = null,
    val systemPrompt: String = "",
    val tokenCount: Int = 0,
    val createdAt: Long,
    val updatedAt: Long,
    val pinned: Boolean = false,
    val archived: Boolean = false,
)
