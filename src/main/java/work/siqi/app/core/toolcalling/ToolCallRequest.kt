/*
 * Serializable tool call carrying an id, a tool name and unparsed JSON arguments.
 */
package work.siqi.app.core.toolcalling

import kotlinx.serialization.Serializable

@Serializable
data class ToolCallRequest(
    val id: String,
    val name: String,
    /** 原始 JSON 字符串（工具调用 arguments） */
    val argumentsJson: String,
)
