/*
 * Serializable tool offered to the model: a type, always "function" for chat completions, and the
 * function definition.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChatToolDefinitionDto(
    val type: String = "function",
    val function: ChatFunctionDefDto,
)
