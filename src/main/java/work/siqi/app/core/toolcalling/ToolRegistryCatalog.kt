/*
 * Holds a fixed list of tool specs, looks them up by trimmed name, exports them as OpenAI-style
 * tool definitions and checks raw argument JSON against a spec. Validation runs in stages: it
 * resolves the tool, parses the arguments into a JSON object, then checks each declared parameter.
 * Missing fields and type errors are gathered in separate lists, so one result reports every
 * problem found. A success returns the spec together with the parsed object, so callers need not
 * parse the JSON again.
 */
package work.siqi.app.core.toolcalling

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

import work.siqi.app.data.remote.ChatToolDefinitionDto

/**
 * 工具注册中心：按名称查找 [ToolSpec]，导出 OpenAI 风格工具定义，并校验调用参数。
 */
class ToolRegistryCatalog(
    tools: List<ToolSpec> = BuiltInToolSpecs.all,
) {
    /**
     * With duplicate names, associateBy keeps the last spec, while allSpecs still exports every
     * entry.
     */
    private val specsByName: Map<String, ToolSpec> = tools.associateBy { it.name }

    /** 校验时使用的容错 JSON 解析器 */
    private val parserJson: Json = Json {
        ignoreUnknownKeys = true
        // Lenient parsing accepts some input that strict JSON rejects, such as unquoted keys.
        isLenient = true
    }

    val allSpecs: List<ToolSpec> = tools

    /**
     * Only the query is trimmed, so " weather " matches a spec registered as "weather".
     */
    fun findSpec(toolName: String): ToolSpec? = specsByName[toolName.trim()]

    /**
     * 转换为 OpenAI 风格 `tools` 数组。
     */
    fun toOpenAiToolDtos(): List<ChatToolDefinitionDto> = allSpecs.map { it.toOpenAiToolDto() }

    /**
     * 校验一次 [rawArgumentsJson] 是否符合 [toolName] 的参数规范。
     * - 工具名称未注册：返回 [ToolValidationOutcome.Invalid] 错误码 `UNKNOWN_TOOL`。
     * - 顶层 JSON 不是对象 / 解析失败：返回对应错误码。
     * - 仅有必填参数缺失或为空：返回 `MISSING_REQUIRED_PARAMS` + 完整缺失字段名。
     * - 类型不匹配：返回 `INVALID_PARAM_TYPE`。
     */
    fun validate(toolName: String, rawArgumentsJson: String): ToolValidationOutcome {
        val trimmedName = toolName.trim()
        // For an unknown name, the error message lists all registered names so the caller can
        // correct the call.
        val spec = specsByName[trimmedName]
            ?: return ToolValidationOutcome.Invalid(
                ToolValidationError(
                    code = "UNKNOWN_TOOL",
                    message = "未注册的工具名称：$trimmedName（可用工具：${specsByName.keys.joinToString(", ")}）",
                ),
            )
        val trimmedRaw = rawArgumentsJson.trim()
        // Empty or whitespace-only arguments count as {}, so a tool with no required parameters
        // passes, and every required parameter is reported as missing.
        val argumentsElement: JsonObject = if (trimmedRaw.isEmpty()) {
            JsonObject(emptyMap())
        } else {
            val parsed: JsonElement = try {
                parserJson.parseToJsonElement(trimmedRaw)
            } catch (e: Exception) {
                return ToolValidationOutcome.Invalid(
                    ToolValidationError(
                        code = "INVALID_JSON",
                        message = "参数不是合法 JSON：${e.message ?: e.javaClass.simpleName}",
                    ),
                )
            }
            // Top-level arrays, strings, numbers and booleans are rejected here, before any
            // parameter checks run.
            if (parsed !is JsonObject) {
                return ToolValidationOutcome.Invalid(
                    ToolValidationError(
                        code = "ARGS_NOT_OBJECT",
                        message = "工具参数顶层必须为 JSON 对象（例如 {\"key\":\"value\"}）",
                    ),
                )
            }
            parsed
        }

        val missing = mutableListOf<String>()
        val typeErrors = mutableListOf<String>()
        // Only declared parameters are checked, so extra keys are ignored and stay in the returned
        // object.
        for (paramSpec in spec.parameters) {
            val element = argumentsElement[paramSpec.name]
            // An explicit null is treated the same as an absent key, so an optional parameter may
            // be null.
            val isAbsent = element == null || element is JsonNull
            if (isAbsent) {
                if (paramSpec.required) missing.add(paramSpec.name)
                continue
            }
            val primitive = element as? JsonPrimitive
            // An array or object fails every parameter type, even for an optional parameter.
            if (primitive == null) {
                typeErrors.add(
                    "${paramSpec.name} 期望类型 ${paramSpec.type.jsonType}，实际为复合 JSON 结构",
                )
                continue
            }
            // 非字符串类型不接受带引号的字符串字面量
            when (paramSpec.type) {
                ToolParamType.STRING -> {
                    if (!primitive.isString) {
                        typeErrors.add("${paramSpec.name} 期望类型 string，实际为非字符串字面量")
                    } else if (paramSpec.required && !paramSpec.allowEmpty && primitive.content.isBlank()) {
                        missing.add(paramSpec.name)
                    }
                }
                ToolParamType.BOOLEAN -> {
                    // Only a bare true or false passes; "true" in quotes fails.
                    val boolValue = if (primitive.isString) null else primitive.booleanOrNull
                    if (boolValue == null) {
                        typeErrors.add(
                            "${paramSpec.name} 期望类型 boolean（true/false），实际为 ${primitive.content}",
                        )
                    }
                }
                ToolParamType.INTEGER -> {
                    // longOrNull reads the literal text, so 3 passes but 3.0 fails, as do values
                    // outside the Long range.
                    val intValue = if (primitive.isString) null else primitive.longOrNull
                    if (intValue == null) {
                        typeErrors.add("${paramSpec.name} 期望类型 integer，实际为 ${primitive.content}")
                    }
                }
                ToolParamType.NUMBER -> {
                    // Any numeric literal passes, including integers such as 5.
                    val numValue = if (primitive.isString) null else primitive.doubleOrNull
                    if (numValue == null) {
                        typeErrors.add("${paramSpec.name} 期望类型 number，实际为 ${primitive.content}")
                    }
                }
            }
        }

        if (missing.isEmpty() && typeErrors.isEmpty()) {
            return ToolValidationOutcome.Valid(spec, argumentsElement)
        }

        // Type errors take precedence: if any type error exists, the code is INVALID_PARAM_TYPE
        // even when fields are also missing.
        val errorCode = when {
            missing.isNotEmpty() && typeErrors.isEmpty() -> "MISSING_REQUIRED_PARAMS"
            else -> "INVALID_PARAM_TYPE"
        }
        // When both lists are non-empty, the missing-field part comes first and a full-width
        // semicolon separates the two parts.
        val message = buildString {
            if (missing.isNotEmpty()) append("缺少必填参数：${missing.joinToString(", ")}")
            if (missing.isNotEmpty() && typeErrors.isNotEmpty()) append("；")
            if (typeErrors.isNotEmpty()) append("参数类型错误：${typeErrors.joinToString("；")}")
        }
        // Both lists follow the spec's parameter order and are returned in full so callers can act
        // on each field.
        return ToolValidationOutcome.Invalid(
            ToolValidationError(
                code = errorCode,
                message = message,
                missingParams = missing,
                typeErrors = typeErrors,
            ),
        )
    }
}
