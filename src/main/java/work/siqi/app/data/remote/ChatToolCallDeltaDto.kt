/*
 * Holds one partial tool call from a stream chunk; a missing index decodes as zero and other
 * fields as null.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChatToolCallDeltaDto(
    val index: Int = 0,
    val id: String? = null,
    val type: String? = null,
    val function: ChatToolCallFunctionDeltaDto? = null,
)
