/*
 * Draws one chat message: user text in a right-aligned bubble, assistant replies on the left with
 * copy, edit and retry actions, tool results and system notes as compact cards, and compressed
 * summaries as a card that can open the matching backup's original text. A failed reply shows its
 * error with a retry and a way to the provider settings.
 */
package work.siqi.app.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.automirrored.outlined.ShortText
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.CompressedBackup
import work.siqi.app.domain.model.MessageRole
import work.siqi.app.domain.model.MessageStatus
import work.siqi.app.ui.theme.SiqiStatusTag

/**
 * relatedBackup is the backup whose summaryMessageId matches this message, or null; only a
 * compressed summary uses it.
 */
@Composable
internal fun ChatMessageBubble(
    message: ChatMessage,
    relatedBackup: CompressedBackup?,
    onCopyFull: () -> Unit,
    onCopyTextOnly: (String) -> Unit,
    onEditAssistant: () -> Unit,
    onRetryAssistant: () -> Unit,
    onOpenProviders: () -> Unit,
    onToggleBackupExpanded: () -> Unit,
) {
    when {
        message.isCompressedSummary -> CompressedSummaryCard(message, relatedBackup, onToggleBackupExpanded)
        message.role == MessageRole.USER -> UserBubble(message, onCopyFull)
        message.role == MessageRole.TOOL || message.role == MessageRole.SYSTEM -> NoteCard(message)
        else -> AssistantBubble(
            message = message,
            onCopyFull = onCopyFull,
            onCopyTextOnly = onCopyTextOnly,
            onEditAssistant = onEditAssistant,
            onRetryAssistant = onRetryAssistant,
            onOpenProviders = onOpenProviders,
        )
    }
}

@Composable
private fun UserBubble(message: ChatMessage, onCopyFull: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        contentAlignment = Alignment.CenterEnd,
    ) {
        Column(horizontalAlignment = Alignment.End) {
            Surface(
                modifier = Modifier.widthIn(max = 320.dp),
                shape = RoundedCornerShape(16.dp, 4.dp, 16.dp, 16.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            ) {
                SelectionContainer {
                    Text(
                        text = message.content,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                MessageMeta(message)
                SmallAction(Icons.Outlined.ContentCopy, "复制", onCopyFull)
            }
        }
    }
}

@Composable
private fun AssistantBubble(
    message: ChatMessage,
    onCopyFull: () -> Unit,
    onCopyTextOnly: (String) -> Unit,
    onEditAssistant: () -> Unit,
    onRetryAssistant: () -> Unit,
    onOpenProviders: () -> Unit,
) {
    val failed = message.status == MessageStatus.FAILED
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
    ) {
        Surface(
            modifier = Modifier.widthIn(max = 340.dp),
            shape = RoundedCornerShape(4.dp, 16.dp, 16.dp, 16.dp),
            color = if (failed) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.surfaceContainerHigh,
            contentColor = if (failed) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onSurface,
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                if (message.content.isNotBlank()) {
                    SelectionContainer {
                        Text(text = message.content, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                if (failed) {
                    Text(
                        text = "生成失败：${message.error ?: "未知错误"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            MessageMeta(message)
            if (message.isSimulated) {
                SiqiStatusTag(text = "本地模拟", modifier = Modifier.padding(start = 4.dp))
            }
            if (failed) {
                TextButton(onClick = onRetryAssistant) {
                    Icon(Icons.Outlined.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
                    Text("重试", modifier = Modifier.padding(start = 4.dp))
                }
                TextButton(onClick = onOpenProviders) {
                    Icon(Icons.Outlined.Settings, contentDescription = null, modifier = Modifier.size(16.dp))
                    Text("检查供应商", modifier = Modifier.padding(start = 4.dp))
                }
            } else if (message.content.isNotBlank()) {
                SmallAction(Icons.Outlined.ContentCopy, "复制全文", onCopyFull)
                SmallAction(Icons.AutoMirrored.Outlined.ShortText, "仅复制正文") { onCopyTextOnly(plainText(message.content)) }
                SmallAction(Icons.Outlined.Edit, "编辑后重新发送", onEditAssistant)
            }
        }
    }
}

@Composable
private fun NoteCard(message: ChatMessage) {
    val isTool = message.role == MessageRole.TOOL
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 4.dp),
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                if (isTool) Icons.Outlined.Build else Icons.Outlined.Settings,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
            )
            Text(
                text = (if (isTool) "工具结果：" else "系统：") + message.content,
                modifier = Modifier.padding(start = 6.dp),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 6,
            )
        }
    }
}

@Composable
private fun CompressedSummaryCard(
    message: ChatMessage,
    relatedBackup: CompressedBackup?,
    onToggleBackupExpanded: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.tertiaryContainer,
        contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Inventory2, contentDescription = null, modifier = Modifier.size(16.dp))
                Text(
                    text = relatedBackup?.strategy?.displayName ?: "上下文压缩摘要",
                    modifier = Modifier.padding(start = 6.dp),
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            Text(text = message.content, style = MaterialTheme.typography.bodySmall)
            // Without a matching backup there is no original text to open.
            if (relatedBackup != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "已压缩 ${relatedBackup.originalMessageCount} 条原始消息，节省约 ${relatedBackup.savedTokens} tokens",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                    TextButton(onClick = onToggleBackupExpanded) { Text("查看原文") }
                }
            }
        }
    }
}

@Composable
private fun MessageMeta(message: ChatMessage) {
    val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(message.createdAt))
    val status = if (message.status == MessageStatus.SENT) "" else " · ${message.status.displayName}"
    Text(
        text = "$time · ~${message.tokenEstimate} tokens$status",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 4.dp),
    )
}

@Composable
private fun SmallAction(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    description: String,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick, modifier = Modifier.size(32.dp)) {
        Icon(icon, contentDescription = description, modifier = Modifier.size(16.dp))
    }
}

/**
 * Drops Markdown markup (code fences, heading marks, emphasis and inline-code markers) and keeps
 * the words, for copying a reply as plain text.
 */
private fun plainText(markdown: String): String =
    markdown.lines()
        .filterNot { it.trimStart().startsWith("```") }
        .joinToString("\n") { line ->
            line.replace(Regex("^\\s{0,3}#{1,6}\\s+"), "")
                .replace(Regex("\\*\\*|__|`"), "")
        }
        .trim()
