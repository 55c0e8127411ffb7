/*
 * Serializable function name and arguments, each null when absent from the JSON.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChatToolCallFunctionDeltaDto(
    val name: String? = null,
    val arguments: String? = null,
)
