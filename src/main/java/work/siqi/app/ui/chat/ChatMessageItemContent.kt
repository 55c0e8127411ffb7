/*
 * Adds one lazy-list item per chat message, each drawn as a ChatMessageBubble. Compressed summary
 * messages are paired with their matching backup from the current UI state. Copy, edit, retry and
 * dialog actions are wrapped in remembered lambdas, so the bubble gets the same callbacks across
 * recompositions.
 */
package work.siqi.app.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import work.siqi.app.domain.model.ChatMessage

// 聊天页消息列表条目：为每条消息渲染气泡，压缩摘要消息会关联其对应的原文备份
internal fun LazyListScope.chatMessageItems(
    messages: List<ChatMessage>,
    copyText: (String, String) -> Unit,
    viewModel: ChatViewModel,
    onShowMessage: (String) -> Unit,
    onOpenProviders: () -> Unit,
    state: State<ChatUiState>,
    showCompressionDialog: MutableState<Boolean>,
) {
    items(messages) { message ->
        val backups = state.value.backups
        // Recomputed only when the backup list or message id changes. Ordinary messages always get
        // null, a summary with no matching backup also gets null, and the first match wins when
        // several backups share the id.
        val relatedBackup =
            remember(backups, message.id) {
                if (message.isCompressedSummary) {
                    state.value.backups.firstOrNull { backup -> backup.summaryMessageId == message.id }
                } else {
                    null
                }
            }
        val onCopyFull =
            remember(copyText, message) {
                { copyText(message.content, "已复制") }
            }
        // Keyed only on copyText, because the bubble passes in the text to copy rather than taking
        // it from this message.
        val onCopyTextOnly =
            remember(copyText) {
                { text: String -> copyText(text, "已复制") }
            }
        val onEditAssistant =
            remember(viewModel, message, onShowMessage) {
                { viewModel.editAssistantMessage(message, onShowMessage) }
            }
        val onRetryAssistant =
            remember(viewModel, message, onShowMessage) {
                { viewModel.retryFailedMessage(message.id, onShowMessage) }
            }
        // Always sets the flag to true rather than flipping it, so repeated taps leave the dialog
        // open.
        val onToggleBackupExpanded =
            remember {
                { showCompressionDialog.value = true }
            }
        ChatMessageBubble(
            message = message,
            relatedBackup = relatedBackup,
            onCopyFull = onCopyFull,
            onCopyTextOnly = onCopyTextOnly,
            onEditAssistant = onEditAssistant,
            onRetryAssistant = onRetryAssistant,
            onOpenProviders = onOpenProviders,
            onToggleBackupExpanded = onToggleBackupExpanded,
        )
    }
}
