/*
 * One chat message in an OpenAI-compatible request or reply. content is null for an assistant
 * turn that only carries tool calls, and a tool result names its call through tool_call_id; null
 * fields are left out when encoding.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatCompletionMessageDto(
    val role: String,
    val content: String? = null,
    @SerialName("tool_calls") val toolCalls: List<ChatToolCallDto>? = null,
    @SerialName("tool_call_id") val toolCallId: String? = null,
)
