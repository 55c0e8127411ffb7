/*
 * Four scalar parameter types; validation rejects quoted strings for every type except STRING.
 */
package work.siqi.app.core.toolcalling

/**
 * 工具参数类型；[jsonType] 为 JSON Schema 类型名，[displayName] 为中文展示名。
 */
enum class ToolParamType(val jsonType: String, val displayName: String) {
    STRING("string", "字符串"),
    NUMBER("number", "数值"),
    INTEGER("integer", "整数"),
    BOOLEAN("boolean", "布尔值"),
}
