/*
 * One tool call gathered from a streamed model reply: the call id, the tool name and the
 * arguments JSON joined from the streamed chunks.
 */
package work.siqi.app.core.toolcalling

data class PendingToolCall(
    val id: String,
    val name: String,
    /** 原始 JSON 字符串（流式拼接后的 arguments） */
    val arguments: String,
)
