/*
 * Delta of an Anthropic stream event: text for content_block_delta, stop_reason for message_delta;
 * each stays null when absent.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnthropicStreamDeltaDto(
    val text: String? = null,
    @SerialName("stop_reason") val stopReason: String? = null,
)
