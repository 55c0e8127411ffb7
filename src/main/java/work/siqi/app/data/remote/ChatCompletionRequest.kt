/*
 * Serializable chat completions request body; maxTokens serializes as max_tokens and toolChoice as
 * tool_choice, and null tools and toolChoice are left out so tool-less requests stay plain.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatCompletionRequest(
    val model: String,
    val messages: List<ChatCompletionMessageDto>,
    val temperature: Double? = null,
    @SerialName("max_tokens") val maxTokens: Int? = null,
    val stream: Boolean = false,
    val tools: List<ChatToolDefinitionDto>? = null,
    @SerialName("tool_choice") val toolChoice: String? = null,
)
