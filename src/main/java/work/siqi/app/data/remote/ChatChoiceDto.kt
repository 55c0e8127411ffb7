/*
 * One choice of a non-streamed chat completion; absent keys decode to the defaults below, and the
 * JSON key finish_reason fills finishReason.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatChoiceDto(
    val index: Int = 0,
    val message: ChatCompletionMessageDto? = null,
    @SerialName("finish_reason") val finishReason: String? = null,
)
