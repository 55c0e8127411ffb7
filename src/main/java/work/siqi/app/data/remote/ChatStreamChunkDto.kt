/*
 * Holds one decoded stream chunk; a missing id, model or choices list decodes as empty.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChatStreamChunkDto(
    val id: String = "",
    val model: String = "",
    val choices: List<ChatStreamChoiceDto> = emptyList(),
)
