/*
 * Describes one callable tool and renders its parameters as a JSON Schema object of type object,
 * which toOpenAiToolDto wraps with the tool's name and description into a function-type tool
 * definition.
 */
package work.siqi.app.core.toolcalling

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import work.siqi.app.data.remote.ChatFunctionDefDto
import work.siqi.app.data.remote.ChatToolDefinitionDto

data class ToolSpec(
    val name: String,
    val displayName: String,
    val description: String,
    val permissionDeclaration: String,
    val requiresConfirmation: Boolean = false,
    val parameters: List<ToolParameterSpec> = emptyList(),
    val sampleArgumentsJson: String = "{}"
) {
    fun toInputSchemaJsonObject(): JsonObject = buildJsonObject {
        put("type", "object")
        put(
            "properties",
            buildJsonObject {
                // Each parameter becomes a property holding only its schema type and description;
                // a duplicate parameter name replaces the earlier entry in the builder.
                parameters.forEach { parameter ->
                    put(
                        parameter.name,
                        buildJsonObject {
                            put("type", parameter.type.jsonType)
                            put("description", parameter.description)
                        }
                    )
                }
            }
        )
        // The required array keeps parameter order; with no parameters, both properties and
        // required are emitted empty rather than left out.
        put("required", JsonArray(parameters.filter { it.required }.map { JsonPrimitive(it.name) }))
    }

    fun toOpenAiToolDto(): ChatToolDefinitionDto {
        return ChatToolDefinitionDto(
            "function",
            ChatFunctionDefDto(
                name,
                description,
                toInputSchemaJsonObject()
            )
        )
    }
}
