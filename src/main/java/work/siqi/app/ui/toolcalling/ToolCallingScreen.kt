/*
 * Renders the tool-calling bench from ToolCallingViewModel's state: a top bar, one tab row and the
 * selected tab. The tester tab holds the chat switches, the tool chips, the selected tool's header
 * and arguments editor, and the last result; the other tabs list execution logs and quick notes.
 * A high-risk tool parked by the view model shows a confirmation dialog. Every action goes to the
 * view model with onShowMessage as its feedback callback.
 */
package work.siqi.app.ui.toolcalling

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.NoteAlt
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.toolcalling.ToolCallExecutionResult
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.domain.model.QuickNote
import work.siqi.app.domain.model.ToolExecutionLog
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiListCard
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiThemeTokens
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * 工具调用测试台：手动选择工具、编辑 JSON 参数执行，并查看执行记录与快速笔记。
 */
@Composable
fun ToolCallingScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    viewModel: ToolCallingViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "AI Tool Calling",
            subtitle = "内置 ${state.tools.size} 项工具 · 执行记录 ${state.logs.size} 条",
            onNavigateBack = onNavigateBack,
        )
        // The tab index is the enum ordinal, and tabs are emitted in declaration order.
        TabRow(selectedTabIndex = state.selectedTab.ordinal) {
            ToolCallingTab.entries.forEach { tab ->
                Tab(
                    selected = state.selectedTab == tab,
                    onClick = { viewModel.selectTab(tab) },
                    text = { Text(tab.label) },
                )
            }
        }
        when (state.selectedTab) {
            ToolCallingTab.TESTER -> ToolTesterTab(
                state = state,
                viewModel = viewModel,
                onShowMessage = onShowMessage,
            )
            ToolCallingTab.LOGS -> ToolLogsTab(
                logs = state.logs,
                onClear = { viewModel.clearLogs(onShowMessage) },
            )
            ToolCallingTab.NOTES -> QuickNotesTab(
                notes = state.quickNotes,
                onDelete = { note -> viewModel.deleteQuickNote(note.id, onShowMessage) },
            )
        }
    }

    // Dismissing by tapping outside records nothing; only the explicit refusal writes a DENIED log.
    state.pendingHighRiskConfirm?.let { spec ->
        AlertDialog(
            onDismissRequest = { viewModel.dismissHighRiskConfirm(false, onShowMessage) },
            icon = { Icon(Icons.Outlined.Warning, contentDescription = null, tint = MaterialTheme.colorScheme.error) },
            title = { Text("确认执行高危工具") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("「${spec.displayName}」（${spec.name}）需要确认后才能执行。权限声明：${spec.permissionDeclaration}")
                    Text(
                        text = state.argumentsInput,
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .padding(8.dp),
                    )
                }
            },
            confirmButton = {
                Button(onClick = { viewModel.confirmHighRiskExecute(onShowMessage) }) { Text("确认执行") }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissHighRiskConfirm(true, onShowMessage) }) { Text("拒绝并记录") }
            },
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ToolTesterTab(
    state: ToolCallingUiState,
    viewModel: ToolCallingViewModel,
    onShowMessage: (String) -> Unit,
) {
    val selected = state.selectedTool
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The switches show the stored settings; each change is written through the view model.
        item {
            SiqiPanel {
                SiqiListRow(
                    title = "在 AI 对话中启用 Tool Calling",
                    description = "向模型提供内置工具列表，对话中最多 5 轮自动回填续聊",
                    trailing = {
                        Switch(
                            checked = state.settings.enableToolCallingInChat,
                            onCheckedChange = { viewModel.setEnableToolCallingInChat(it, onShowMessage) },
                        )
                    },
                )
                SiqiListRow(
                    title = "自动执行工具调用",
                    description = "关闭后对话中每次调用都需手动确认；高危工具始终弹窗确认",
                    showDivider = false,
                    trailing = {
                        Switch(
                            checked = state.settings.autoExecuteToolCalls,
                            onCheckedChange = { viewModel.setAutoExecuteToolCalls(it, onShowMessage) },
                        )
                    },
                )
            }
        }

        if (state.tools.isEmpty() || selected == null) {
            item {
                SiqiEmptyState(
                    title = "暂无可用工具",
                    description = "工具注册表为空，无法手动测试。",
                    icon = Icons.Outlined.Build,
                )
            }
            return@LazyColumn
        }

        item {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                state.tools.forEach { tool ->
                    FilterChip(
                        selected = tool.name == selected.name,
                        onClick = { viewModel.selectTool(tool) },
                        label = { Text(tool.displayName) },
                    )
                }
            }
        }
        item { ToolTesterPanel(selected = selected) }
        item {
            ToolTesterArgsSection(
                state = state,
                onArgsChange = viewModel::onArgumentsInputChange,
                onResetSample = viewModel::resetSampleArguments,
                onExecute = { viewModel.requestExecuteTool(onShowMessage) },
                selected = selected,
            )
        }
        if (state.isExecuting) {
            item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
        }
        state.lastResult?.let { result ->
            item { ToolResultPanel(result = result) }
        }
    }
}

/** The last run's status, duration and summary, then the raw JSON output in selectable monospace. */
@Composable
private fun ToolResultPanel(result: ToolCallExecutionResult) {
    SiqiPanel {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                SiqiStatusTag(
                    text = result.status.displayName,
                    containerColor = if (result.isSuccess) {
                        SiqiThemeTokens.semanticColors.success
                    } else {
                        MaterialTheme.colorScheme.error
                    },
                )
                Text(
                    text = "${result.toolName} · ${result.durationMs}ms",
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Text(result.summary, style = MaterialTheme.typography.bodySmall)
            SelectionContainer {
                Text(
                    text = result.rawOutputJson,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun ToolLogsTab(
    logs: List<ToolExecutionLog>,
    onClear: () -> Unit,
) {
    if (logs.isEmpty()) {
        SiqiEmptyState(
            title = "暂无执行记录",
            description = "手动测试或对话中的每次工具调用（含拒绝）都会写入此处。",
            icon = Icons.Outlined.History,
        )
        return
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            SiqiSectionHeader(title = "最近 ${logs.size} 条执行记录", actionLabel = "清空", onAction = onClear)
        }
        items(logs, key = { it.id }) { log ->
            SiqiListCard(
                title = log.toolName,
                subtitle = log.resultSummary,
                trailing = "${log.status.displayName} · ${log.durationMs}ms\n${AndroidUiHelper.formatTimestamp(log.executedAt)}",
                supporting = "参数：${log.argumentsJson}",
            )
        }
    }
}

@Composable
private fun QuickNotesTab(
    notes: List<QuickNote>,
    onDelete: (QuickNote) -> Unit,
) {
    if (notes.isEmpty()) {
        SiqiEmptyState(
            title = "快速笔记库为空",
            description = "通过 note_save 工具、脚本插件或桌面小组件保存的笔记会显示在这里。",
            icon = Icons.Outlined.NoteAlt,
        )
        return
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(notes, key = { it.id }) { note ->
            SiqiListCard(
                title = note.title,
                subtitle = note.source,
                trailing = AndroidUiHelper.formatTimestamp(note.updatedAt),
                supporting = note.content,
                actions = {
                    IconButton(onClick = { onDelete(note) }) {
                        Icon(Icons.Outlined.Delete, contentDescription = "删除笔记")
                    }
                },
            )
        }
    }
}
