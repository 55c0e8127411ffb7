/*
 * Result of validating a tool call: either the matched spec with its argument object, or a
 * validation error.
 */
package work.siqi.app.core.toolcalling

import kotlinx.serialization.json.JsonObject

sealed interface ToolValidationOutcome {
    data class Valid(
        val spec: ToolSpec,
        val args: JsonObject
    ) : ToolValidationOutcome

    data class Invalid(
        val error: ToolValidationError
    ) : ToolValidationOutcome
}
