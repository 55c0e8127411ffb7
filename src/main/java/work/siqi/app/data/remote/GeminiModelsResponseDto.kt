/*
 * Wraps the list of model entries decoded from one listing response.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

/**
 * A missing models field decodes to an empty list, not null.
 */
@Serializable
data class GeminiModelsResponseDto(
    val models: List<GeminiModelDto> = emptyList()
)
