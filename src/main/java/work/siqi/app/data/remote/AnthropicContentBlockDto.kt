/*
 * Maps one serialized content block; absent fields take their declared defaults instead of failing
 * decoding.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AnthropicContentBlockDto(
    val type: String = "",
    val text: String? = null,
)
