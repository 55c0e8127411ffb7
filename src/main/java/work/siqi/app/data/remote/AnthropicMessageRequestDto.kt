/*
 * Serializable message request body; maxTokens serializes as max_tokens, optional system and
 * temperature default to null, and stream defaults to false.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnthropicMessageRequestDto(
    val model: String,
    @SerialName("max_tokens") val maxTokens: Int,
    val system: String? = null,
    val temperature: Double? = null,
    val stream: Boolean = false,
    val messages: List<ChatCompletionMessageDto>,
)
