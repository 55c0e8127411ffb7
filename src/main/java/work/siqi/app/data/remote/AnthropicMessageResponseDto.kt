/*
 * Serializable response holding an id and content blocks, each defaulting to empty when absent.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AnthropicMessageResponseDto(
    val id: String = "",
    val content: List<AnthropicContentBlockDto> = emptyList(),
)
