/*
 * Serializable entry from a provider's model list, where snake_case keys map through SerialName
 * and missing keys fall back to the defaults.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoteModelDto(
    val id: String = "",
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("context_length") val contextLength: Int? = null,
    @SerialName("owned_by") val ownedBy: String? = null,
)
