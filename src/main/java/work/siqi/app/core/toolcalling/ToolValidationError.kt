/*
 * Carries a failed tool-call validation and serializes it as a JSON error payload with ok set to
 * false.
 */
package work.siqi.app.core.toolcalling

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

data class ToolValidationError(
    val code: String,
    val message: String,
    val missingParams: List<String> = emptyList(),
    val typeErrors: List<String> = emptyList()
) {
    fun toStructuredErrorJson(): String {
        return buildJsonObject {
            put("ok", false)
            put("code", code)
            put("error", message)
            // The optional arrays appear only when non-empty, so an error with no missing or
            // mistyped parameters yields just ok, code and error.
            if (missingParams.isNotEmpty()) {
                put("missing_params", JsonArray(missingParams.map { JsonPrimitive(it) }))
            }
            if (typeErrors.isNotEmpty()) {
                put("type_errors", JsonArray(typeErrors.map { JsonPrimitive(it) }))
            }
        }.toString()
    }
}
