/*
 * Serializable tool call; any field missing from the JSON takes the default declared below.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChatToolCallDto(
    val id: String = "",
    val type: String = "function",
    val function: ChatToolCallFunctionDto = ChatToolCallFunctionDto(),
)
