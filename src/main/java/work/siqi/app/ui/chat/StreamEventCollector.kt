/*
 * Receives each ChatStreamEvent and writes the matching view model state: the streaming draft and
 * tool status message are replaced or cleared, the unauthorized alert is set on configuration or
 * key problems, and text for the user goes through onFeedback.
 */
package work.siqi.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.domain.usecase.ChatStreamEvent

/**
 * Maps stream events to the view model's streaming draft, tool status and alert state.
 */
internal class StreamEventCollector(
    private val onFeedback: (String) -> Unit,
    private val viewModel: ChatViewModel
) : FlowCollector<ChatStreamEvent> {

    override suspend fun emit(event: ChatStreamEvent) {
        when (event) {
            is ChatStreamEvent.StreamingDelta -> {
                // Text output clears the tool status, so the status line from an earlier tool
                // round disappears once text streams again.
                viewModel.activeToolStatusMessage.value = null
                // Each delta replaces the whole draft with its accumulatedContent instead of
                // appending to it.
                viewModel.streamingDraft.value = StreamingDraft(
                    messageId = event.messageId,
                    content = event.accumulatedContent,
                    isSimulated = event.isSimulated
                )
            }
            is ChatStreamEvent.Completed -> {
                // Completion clears both fields, so neither a draft nor a tool status remains.
                viewModel.streamingDraft.value = null
                viewModel.activeToolStatusMessage.value = null
            }
            is ChatStreamEvent.ContextAutoCompressed -> {
                onFeedback(
                    "上下文超过 80%，已自动触发${event.summary.strategy.displayName}（节省约 ${event.summary.savedTokens} tokens）"
                )
            }
            is ChatStreamEvent.ToolCallExecuting -> {
                // A new tool round drops the text draft and shows the tools running in that round,
                // with their names joined by commas.
                viewModel.streamingDraft.value = null
                viewModel.activeToolStatusMessage.value = "工具调用第 ${event.round} 轮：正在执行 ${event.toolNames.joinToString(", ")}…"
            }
            is ChatStreamEvent.ToolCallCompleted -> {
                // Only the status text changes here. The draft is left as it was, and the text
                // reports the round, the tool, success or error, and the tool's summary.
                viewModel.activeToolStatusMessage.value = "第 ${event.round} 轮工具 ${event.toolName} ${if (event.isSuccess) "已完成" else "返回错误"}：${event.summary}"
            }
            is ChatStreamEvent.Blocked -> {
                // A block always sends feedback, but it sets the alert only when
                // needsProviderConfig is true.
                if (event.needsProviderConfig) {
                    viewModel.unauthorizedAlert.value = event.reason
                }
                onFeedback(event.reason)
            }
            is ChatStreamEvent.Failed -> {
                viewModel.streamingDraft.value = null
                viewModel.activeToolStatusMessage.value = null
                // Failures clear the draft and tool status first. An unauthorized failure sets
                // both the alert and the feedback to the same fixed text, and other failures
                // include the error's message in the feedback.
                if (event.isUnauthorized) {
                    viewModel.unauthorizedAlert.value = "Key 无效，请检查供应商配置"
                    onFeedback("Key 无效，请检查供应商配置")
                } else {
                    onFeedback("生成失败：${event.error.message}（可点击消息下方重试）")
                }
            }
        }
    }
}
