/*
 * Decoded chat completion reply; absent JSON keys fall back to empty values or null.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChatCompletionResponse(
    val id: String = "",
    val model: String = "",
    val choices: List<ChatChoiceDto> = emptyList(),
    val usage: ChatUsageDto? = null,
)
