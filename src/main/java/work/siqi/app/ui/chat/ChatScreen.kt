/*
 * The chat screen of one session: a top bar with the model, compression and overflow actions, a
 * banner when the provider cannot chat or loading failed, the message list with the streaming
 * draft and tool status below it, a context usage bar, and the input row that sends or stops.
 * Dialogs for the model picker, context compression, clearing and tool-call approval are raised
 * by MutableState flags or by pending approvals in ChatUiState. Every action goes through
 * ChatViewModel, which reports its outcome through onShowMessage.
 */
package work.siqi.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.roundToInt
import work.siqi.app.core.toolcalling.PendingToolCallApproval
import work.siqi.app.domain.model.ProviderWithModels
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiThemeTokens
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * The session id comes from the navigation entry through the view model's SavedStateHandle.
 */
@Composable
fun ChatScreen(
    onBack: () -> Unit,
    onOpenProviders: () -> Unit,
    onOpenProject: (String) -> Unit,
    onShowMessage: (String) -> Unit,
    onOpenToolCalling: () -> Unit,
    viewModel: ChatViewModel = hiltViewModel(),
) {
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by state
    val showModelPicker = remember { mutableStateOf(false) }
    val showCompressionDialog = remember { mutableStateOf(false) }
    val showMoreMenu = remember { mutableStateOf(false) }
    val showClearConfirm = remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    val copyText: (String, String) -> Unit = remember(clipboard, onShowMessage) {
        { text, feedback ->
            clipboard.setText(AnnotatedString(text))
            onShowMessage(feedback)
        }
    }
    val listState = rememberLazyListState()
    val showEmpty = uiState.messages.isEmpty() && uiState.streamingDraft == null && !uiState.isGenerating
    val progressText = uiState.activeToolStatusMessage
        ?: if (uiState.isGenerating && uiState.streamingDraft == null) "正在等待模型响应…" else null
    // Index of the list's last item: the optional rows around the messages plus the messages.
    val lastItemIndex = listOf(uiState.hasMoreMessages, showEmpty, uiState.streamingDraft != null, progressText != null)
        .count { it } + uiState.messages.size - 1

    // Follows the newest message, the growing draft and the progress line. Loading older messages
    // changes none of the keys, so paging back does not jump to the bottom.
    LaunchedEffect(uiState.messages.lastOrNull()?.id, uiState.streamingDraft?.content?.length, progressText) {
        if (lastItemIndex >= 0) listState.scrollToItem(lastItemIndex)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = uiState.session?.title?.takeIf { it.isNotBlank() } ?: "新对话",
            subtitle = listOfNotNull(
                uiState.activeModel?.displayName ?: "未选择模型",
                uiState.activeProvider?.name,
                uiState.project?.name?.let { "工作区：$it" },
            ).joinToString(" · "),
            onBack = onBack,
            actions = {
                ChatTopBarActions(
                    showModelPicker = showModelPicker,
                    showCompressionDialog = showCompressionDialog,
                    showMoreMenu = showMoreMenu,
                    viewModel = viewModel,
                    onShowMessage = onShowMessage,
                    onOpenProject = onOpenProject,
                    chatState = state,
                    onOpenToolCalling = onOpenToolCalling,
                    onOpenProviders = onOpenProviders,
                    showClearConfirm = showClearConfirm,
                )
            },
        )

        // An unauthorized alert wins over the generic disabled reason; a load error shows on its
        // own banner below either of them.
        val alert = uiState.unauthorizedAlertMessage
        val disabledReason = if (uiState.isLoading) null else uiState.sendDisabledReason
        if (alert != null || disabledReason != null) {
            ChatStatusBanner(
                message = alert ?: disabledReason.orEmpty(),
                bg = MaterialTheme.colorScheme.errorContainer,
                fg = MaterialTheme.colorScheme.onErrorContainer,
                primaryActionLabel = "配置供应商",
                onPrimaryAction = onOpenProviders,
                secondaryActionLabel = "切换本地模拟",
                onSecondaryAction = { viewModel.switchToLocalMock(onShowMessage) },
                onDismiss = if (alert != null) viewModel::dismissUnauthorizedAlert else null,
            )
        }
        uiState.errorMessage?.let { error ->
            ChatStatusBanner(
                message = error,
                bg = MaterialTheme.colorScheme.surfaceContainerHighest,
                fg = MaterialTheme.colorScheme.error,
                primaryActionLabel = null,
                onPrimaryAction = null,
                onDismiss = viewModel::clearError,
            )
        }

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            if (uiState.isLoading) {
                SiqiLoadingState(message = "正在加载会话消息…")
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                    if (uiState.hasMoreMessages) {
                        item(key = "load_more") {
                            TextButton(
                                onClick = viewModel::loadMoreMessages,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text("加载更早的消息（已显示 ${uiState.messages.size} / ${uiState.totalMessageCount} 条）")
                            }
                        }
                    }
                    if (showEmpty) {
                        item(key = "empty") {
                            SiqiEmptyState(
                                title = "开始新的对话",
                                description = "在下方输入消息并发送，首条消息的前 20 字将自动作为会话标题。",
                                icon = Icons.Outlined.ChatBubbleOutline,
                            )
                        }
                    }
                    chatMessageItems(
                        messages = uiState.messages,
                        copyText = copyText,
                        viewModel = viewModel,
                        onShowMessage = onShowMessage,
                        onOpenProviders = onOpenProviders,
                        state = state,
                        showCompressionDialog = showCompressionDialog,
                    )
                    uiState.streamingDraft?.let { draft ->
                        item(key = "streaming_draft") { StreamingDraftBubble(draft) }
                    }
                    if (progressText != null) {
                        item(key = "progress") { ProgressLine(progressText) }
                    }
                }
            }
        }

        ContextUsageBar(
            estimatedTokens = uiState.estimatedContextTokens,
            usageRatio = uiState.contextUsageRatio,
            contextWindowLabel = uiState.activeModel?.contextWindowLabel(),
        )
        ChatInputBar(
            inputText = uiState.inputText,
            isGenerating = uiState.isGenerating,
            enterToSend = uiState.settings.enterToSend,
            onInputChange = viewModel::onInputChange,
            onSend = { viewModel.sendMessage(onShowMessage) },
            onStop = { viewModel.stopGeneration(onShowMessage) },
        )
    }

    if (showModelPicker.value) {
        ModelPickerDialog(
            providers = uiState.providersWithModels,
            currentProviderId = uiState.activeProvider?.id,
            currentModelId = uiState.activeModel?.modelId,
            onSelect = { providerId, modelId ->
                showModelPicker.value = false
                viewModel.switchSessionModel(providerId, modelId, onShowMessage)
            },
            onOpenProviders = {
                showModelPicker.value = false
                onOpenProviders()
            },
            onDismiss = { showModelPicker.value = false },
        )
    }

    if (showCompressionDialog.value) {
        CompressionDialog(
            uiState = uiState,
            onCompressNow = {
                showCompressionDialog.value = false
                viewModel.compressContextNow(onShowMessage)
            },
            onRestore = { backupId ->
                showCompressionDialog.value = false
                viewModel.restoreBackup(backupId, onShowMessage)
            },
            onDismiss = { showCompressionDialog.value = false },
        )
    }

    if (showClearConfirm.value) {
        AlertDialog(
            onDismissRequest = { showClearConfirm.value = false },
            title = { Text("清空对话") },
            text = { Text("确定要清空当前会话的全部消息吗？压缩备份之外的历史将无法恢复。") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearConfirm.value = false
                        viewModel.clearSessionMessages(onShowMessage)
                    },
                ) { Text("清空", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { showClearConfirm.value = false }) { Text("取消") }
            },
        )
    }

    // The stream is suspended while approvals are pending, so the dialog stays until a decision;
    // dismissing it counts as a refusal.
    if (uiState.pendingToolApprovals.isNotEmpty()) {
        ToolApprovalDialog(
            approvals = uiState.pendingToolApprovals,
            onDecide = viewModel::resolveToolApproval,
        )
    }
}

/**
 * A full-width coloured strip with a message, up to two actions and an optional close button.
 */
@Composable
private fun ChatStatusBanner(
    message: String,
    bg: Color,
    fg: Color,
    primaryActionLabel: String?,
    onPrimaryAction: (() -> Unit)?,
    secondaryActionLabel: String? = null,
    onSecondaryAction: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    Surface(modifier = Modifier.fillMaxWidth(), color = bg, contentColor = fg) {
        Column(modifier = Modifier.padding(start = 12.dp, end = 4.dp, top = 6.dp, bottom = 2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Warning, contentDescription = null, tint = fg, modifier = Modifier.size(18.dp))
                Text(
                    text = message,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = fg,
                )
                if (onDismiss != null) {
                    IconButton(onClick = onDismiss, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Outlined.Close, contentDescription = "关闭提示", tint = fg, modifier = Modifier.size(16.dp))
                    }
                }
            }
            if (primaryActionLabel != null || secondaryActionLabel != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {
                    if (primaryActionLabel != null && onPrimaryAction != null) {
                        TextButton(onClick = onPrimaryAction) {
                            Text(primaryActionLabel, color = fg, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                    if (secondaryActionLabel != null && onSecondaryAction != null) {
                        TextButton(onClick = onSecondaryAction) {
                            StatusBannerLabel(secondaryActionLabel = secondaryActionLabel, fg = fg)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StreamingDraftBubble(draft: StreamingDraft) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
    ) {
        Surface(
            modifier = Modifier.widthIn(max = 340.dp),
            shape = RoundedCornerShape(4.dp, 16.dp, 16.dp, 16.dp),
            color = MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            Text(
                text = draft.content + " ▍",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(4.dp)) {
            Text(
                text = "正在生成…",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (draft.isSimulated) {
                SiqiStatusTag(text = "本地模拟", modifier = Modifier.padding(start = 6.dp))
            }
        }
    }
}

@Composable
private fun ProgressLine(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
        Text(
            text = text,
            modifier = Modifier.padding(start = 8.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * At 80% or more of the window the bar turns to the warning colour, the point where sending
 * triggers automatic compression.
 */
@Composable
private fun ContextUsageBar(estimatedTokens: Int, usageRatio: Float, contextWindowLabel: String?) {
    val ratio = usageRatio.coerceIn(0f, 1f)
    val high = usageRatio >= 0.8f
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        LinearProgressIndicator(
            progress = { ratio },
            modifier = Modifier.fillMaxWidth(),
            color = if (high) SiqiThemeTokens.semanticColors.warning else MaterialTheme.colorScheme.primary,
        )
        Text(
            text = "上下文约 $estimatedTokens tokens · ${(usageRatio * 100).roundToInt()}%" +
                (contextWindowLabel?.let { " / $it" } ?: ""),
            style = MaterialTheme.typography.labelSmall,
            color = if (high) SiqiThemeTokens.semanticColors.warning else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * With enterToSend, Enter sends and Shift+Enter breaks the line; without it the two swap.
 */
@Composable
private fun ChatInputBar(
    inputText: String,
    isGenerating: Boolean,
    enterToSend: Boolean,
    onInputChange: (String) -> Unit,
    onSend: () -> Unit,
    onStop: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        OutlinedTextField(
            value = inputText,
            onValueChange = onInputChange,
            modifier = Modifier
                .weight(1f)
                .onPreviewKeyEvent { event ->
                    val isSendKey = event.type == KeyEventType.KeyDown &&
                        event.key == Key.Enter &&
                        event.isShiftPressed != enterToSend
                    if (isSendKey) onSend()
                    isSendKey
                },
            placeholder = { Text(if (enterToSend) "输入消息，Enter 发送" else "输入消息，Shift+Enter 发送") },
            maxLines = 5,
            shape = MaterialTheme.shapes.medium,
        )
        if (isGenerating) {
            FilledIconButton(
                onClick = onStop,
                modifier = Modifier.padding(start = 8.dp),
                colors = IconButtonDefaults.filledIconButtonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError,
                ),
            ) {
                Icon(Icons.Filled.Stop, contentDescription = "停止生成")
            }
        } else {
            FilledIconButton(onClick = onSend, modifier = Modifier.padding(start = 8.dp)) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送")
            }
        }
    }
}

/**
 * Lists every provider's models; the current one is checked. Providers that cannot chat yet are
 * still listed, marked, so the banner can explain what is missing after a switch.
 */
@Composable
private fun ModelPickerDialog(
    providers: List<ProviderWithModels>,
    currentProviderId: String?,
    currentModelId: String?,
    onSelect: (providerId: String, modelId: String) -> Unit,
    onOpenProviders: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择模型") },
        text = {
            if (providers.all { it.models.isEmpty() }) {
                Text("暂无可用模型，请先在供应商管理中刷新模型列表或添加模型。")
            } else {
                LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                    providers.filter { it.models.isNotEmpty() }.forEach { group ->
                        item(key = "provider_${group.provider.id}") {
                            Row(
                                modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(group.provider.name, style = MaterialTheme.typography.titleSmall)
                                if (!group.provider.isReadyForChat) {
                                    SiqiStatusTag(
                                        text = if (group.provider.enabled) "未配置 Key" else "已禁用",
                                        modifier = Modifier.padding(start = 6.dp),
                                    )
                                }
                            }
                        }
                        items(group.models, key = { "model_${it.id}" }) { model ->
                            val selected = group.provider.id == currentProviderId && model.modelId == currentModelId
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onSelect(group.provider.id, model.modelId) },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                RadioButton(selected = selected, onClick = { onSelect(group.provider.id, model.modelId) })
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(model.displayName, style = MaterialTheme.typography.bodyMedium)
                                    Text(
                                        "${model.modelId} · 上下文 ${model.contextWindowLabel()}" +
                                            if (model.isDefault) " · 默认" else "",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onOpenProviders) { Text("管理供应商") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
    )
}

/**
 * Shows the context estimate, a compress-now action and every compression backup of the session
 * with its original messages (one backup open at a time) and an undo action.
 */
@Composable
private fun CompressionDialog(
    uiState: ChatUiState,
    onCompressNow: () -> Unit,
    onRestore: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var expandedBackupId by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("上下文压缩") },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    "当前上下文约 ${uiState.estimatedContextTokens} tokens，占模型窗口 " +
                        "${(uiState.contextUsageRatio * 100).roundToInt()}%。",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    "立即压缩会保留最近 6 条消息，把更早的历史替换为一条摘要；原文存入备份，可随时撤销。",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                HorizontalDivider()
                if (uiState.backups.isEmpty()) {
                    Text("暂无压缩备份", style = MaterialTheme.typography.bodySmall)
                }
                uiState.backups.forEach { backup ->
                    val isExpanded = expandedBackupId == backup.id
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            "${backup.strategy.displayName} · ${backup.originalMessageCount} 条原始消息 · 节省约 ${backup.savedTokens} tokens",
                            style = MaterialTheme.typography.labelLarge,
                        )
                        Text(
                            backup.summaryContent,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 3,
                        )
                        Row {
                            TextButton(onClick = { expandedBackupId = if (isExpanded) null else backup.id }) {
                                CompressionToggleLabel(isExpanded = isExpanded)
                            }
                            TextButton(onClick = { onRestore(backup.id) }) { Text("撤销压缩") }
                        }
                        if (isExpanded) {
                            backup.originalMessages.forEach { original ->
                                Text(
                                    "${original.role.displayName}：${original.content}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 6,
                                )
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onCompressNow, enabled = !uiState.isGenerating) { Text("立即压缩") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
    )
}

@Composable
private fun ToolApprovalDialog(
    approvals: List<PendingToolCallApproval>,
    onDecide: (Boolean) -> Unit,
) {
    AlertDialog(
        onDismissRequest = { onDecide(false) },
        title = { Text("工具调用确认") },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("模型请求执行以下 ${approvals.size} 个工具，是否允许？", style = MaterialTheme.typography.bodyMedium)
                approvals.forEach { call ->
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text("${call.displayName}（${call.toolName}）", style = MaterialTheme.typography.titleSmall)
                        if (call.permissionDeclaration.isNotBlank()) {
                            Text(
                                "权限：${call.permissionDeclaration}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        Text(
                            call.argumentsJson,
                            style = MaterialTheme.typography.bodySmall,
                            fontFamily = FontFamily.Monospace,
                            maxLines = 6,
                        )
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onDecide(true) }) { Text("允许执行") } },
        dismissButton = {
            TextButton(onClick = { onDecide(false) }) { Text("拒绝", color = MaterialTheme.colorScheme.error) }
        },
    )
}
