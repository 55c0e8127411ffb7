/*
 * Describes one model entry from a decoded model list.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

/**
 * If a JSON field is absent, decoding uses the default shown here.
 */
@Serializable
data class GeminiModelDto(
    val name: String = "",
    val displayName: String? = null,
    val inputTokenLimit: Int? = null,
    val supportedGenerationMethods: List<String> = emptyList()
)
