/*
 * Simulates a streamed chat completion offline by emitting SseEvent values into the calling flow
 * collector. If tools are offered and the last message is a user "/tool" command, it emits one
 * tool-call delta. Otherwise it builds a Markdown reply, either showing the last tool result or
 * describing the latest user input. That reply is then sent as small timed Delta chunks, and every
 * path finishes with Completed.
 */
package work.siqi.app.data.remote

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<SseEvent>.emitLocalMockStream(
    messages: List<ChatCompletionMessageDto>,
    tools: List<ChatToolDefinitionDto>,
    modelId: String,
) {
    val last = messages.lastOrNull()
    // This takes the most recent user message even when a later message exists, and it is empty
    // when there is no user message or its content is null.
    val normalizedInput = messages.lastOrNull { it.role == "user" }?.content?.trim().orEmpty()

    // "/tool <name> <json>" from the user simulates a tool call when tools are available
    if (tools.isNotEmpty() && last?.role == "user" && normalizedInput.startsWith("/tool ")) {
        val rest = normalizedInput.removePrefix("/tool ").trim()
        // For "/tool calc" the name is "calc", and substringAfter's fallback supplies "{}" as the
        // arguments because there is no second space.
        val functionName = rest.substringBefore(' ').trim()
        val argumentsJson = rest.substringAfter(' ', "{}").trim().ifEmpty { "{}" }
        // An empty function name does not return here, so the input falls through to the ordinary
        // text reply.
        if (functionName.isNotEmpty()) {
            // The id is based on the clock, so two calls made in the same millisecond share an id.
            val callId = "mock_call_${System.currentTimeMillis()}"
            // The whole argument JSON goes in a single delta at index 0, already marked with the
            // "tool_calls" finish reason.
            emit(
                SseEvent.ToolCallDeltas(
                    deltas = listOf(
                        ToolCallDeltaItem(
                            index = 0,
                            id = callId,
                            name = functionName,
                            argumentsChunk = argumentsJson,
                        ),
                    ),
                    finishReason = "tool_calls",
                ),
            )
            emit(SseEvent.Completed)
            return
        }
    }

    // A trailing tool message produces a reply that echoes its tool_call_id and at most 800
    // characters of its content.
    val fullText = if (last?.role == "tool") {
        buildString {
            appendLine("【模拟回复 · 工具结果续聊 · 未联网调用模型】")
            appendLine()
            appendLine(
                "已收到工具回调结果（`tool_call_id=${last.toolCallId ?: ""}`），本地模拟模式为你整理如下：",
            )
            appendLine()
            appendLine("```json")
            appendLine((last.content.orEmpty()).take(800))
            appendLine("```")
        }
    } else {
        // Newlines are flattened and the preview is capped at 80 characters, and an ellipsis is
        // added when the input was longer.
        val preview = normalizedInput.replace("\n", " ").take(80)
        buildString {
            appendLine("【模拟回复 · 未联网调用模型】")
            appendLine()
            appendLine("当前处于本地模拟模式（`$modelId`），以下内容由本地回显与规则改写生成，**未发起真实网络推理**：")
            appendLine()
            appendLine("- **收到输入**：$preview${if (normalizedInput.length > 80) "…" else ""}")
            appendLine("- **本地要点改写**：你正在咨询关于「${preview.take(24).ifEmpty { "当前任务" }}」的问题。建议先明确目标范围、输入约束与预期产出，随后可在「供应商管理」配置真实 API Key 切换云端模型。")
            if (tools.isNotEmpty()) {
                appendLine("- **离线工具调用演示**：发送 `/tool calculator {\"expression\":\"(12+8)*5\"}` 可立即体验本地 Tool Calling 多轮回填。")
            }
            appendLine()
            appendLine("```text")
            appendLine("模式状态: LOCAL_MOCK (离线演示)")
            appendLine("消息轮数: ${messages.size}")
            appendLine("```")
        }
    }

    // Stream the text in small chunks to mimic token streaming
    val chunkSize = 8
    var index = 0
    // The isActive check is made before each chunk, so a cancelled collector stops receiving text.
    while (index < fullText.length && coroutineContext.isActive) {
        // A 20-character text gives chunks covering 0–8, 8–16 and 16–20.
        val end = (index + chunkSize).coerceAtMost(fullText.length)
        emit(SseEvent.Delta(fullText.substring(index, end)))
        index = end
        delay(25)
    }
    emit(SseEvent.Completed)
}
