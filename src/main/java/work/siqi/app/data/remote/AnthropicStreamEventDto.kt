/*
 * One decoded Anthropic messages stream event, such as content_block_delta, message_delta or
 * message_stop; a missing type decodes as empty and a missing delta as null.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AnthropicStreamEventDto(
    val type: String = "",
    val delta: AnthropicStreamDeltaDto? = null,
)
