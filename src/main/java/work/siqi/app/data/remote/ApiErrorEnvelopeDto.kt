/*
 * Maps a body's optional "error" object to its detail, leaving it null when absent.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorEnvelopeDto(
    val error: ApiErrorDetailDto? = null
)
