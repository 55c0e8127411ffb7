/*
 * Decodes role, content and tool-call deltas, each null when absent; the JSON key tool_calls fills
 * toolCalls.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatDeltaDto(
    val role: String? = null,
    val content: String? = null,
    @SerialName("tool_calls") val toolCalls: List<ChatToolCallDeltaDto>? = null,
)
