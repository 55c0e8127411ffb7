/*
 * Serializable function name and arguments; absent arguments default to an empty JSON object.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChatToolCallFunctionDto(
    val name: String = "",
    val arguments: String = "{}",
)
