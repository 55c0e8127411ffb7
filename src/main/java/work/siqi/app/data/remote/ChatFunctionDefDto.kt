/*
 * Serializable function definition whose parameters stay an untyped JSON object.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ChatFunctionDefDto(
    val name: String,
    val description: String,
    val parameters: JsonObject,
)
