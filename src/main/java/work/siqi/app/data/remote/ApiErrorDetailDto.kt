/*
 * Carries an API error's message, type and code; each field stays null when it is missing.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorDetailDto(
    val message: String? = null,
    val type: String? = null,
    val code: String? = null
)
