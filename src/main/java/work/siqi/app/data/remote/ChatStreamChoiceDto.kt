/*
 * Serializable streamed chat choice; every field has a default, so decoding tolerates omitted
 * keys.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatStreamChoiceDto(
    val index: Int = 0,
    val delta: ChatDeltaDto? = null,
    @SerialName("finish_reason")
    val finishReason: String? = null,
)
