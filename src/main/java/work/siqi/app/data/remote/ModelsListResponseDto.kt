/*
 * Holds the list of remote models read from a serialized response's data field.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

/**
 * A response without a data field decodes to an empty list.
 */
@Serializable
data class ModelsListResponseDto(
    val `data`: List<RemoteModelDto> = emptyList(),
)
