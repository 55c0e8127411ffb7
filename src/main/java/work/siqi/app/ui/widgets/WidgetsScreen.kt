/*
 * Renders the home-screen widget page from WidgetsViewModel's state: the three Glance widgets with
 * a pin request each, the pomodoro status the pomodoro widget mirrors with a start/pause button,
 * the quick-note input that saves and refreshes the note widget, and the recent notes. Every
 * action goes to the view model with onShowMessage as its feedback callback.
 */
package work.siqi.app.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NoteAlt
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.service.TimerMode
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * 桌面小组件：3 款 Glance 小组件的添加引导、番茄钟联动、输入即存的快速笔记与最近笔记列表。
 */
@Composable
fun WidgetsScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    viewModel: WidgetsViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val timer = state.timerState
    // Same test as the view model's togglePomodoro: only a running pomodoro is paused or resumed.
    val pomodoroActive = timer.activeMode == TimerMode.POMODORO && timer.isRunning
    val noteItem = remember(state.notes, viewModel, onShowMessage) {
        WidgetItemContent(state.notes, viewModel, onShowMessage)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "桌面小组件",
            subtitle = "Jetpack Glance · 3 款小组件 · 本次已刷新 ${state.lastRefreshCount} 次",
            onNavigateBack = onNavigateBack,
            actions = {
                IconButton(onClick = { viewModel.refreshAllWidgets(onShowMessage) }) {
                    Icon(Icons.Outlined.Refresh, contentDescription = "刷新全部小组件")
                }
            },
        )

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item { SiqiSectionHeader(title = "可添加的小组件（长按桌面 → 小组件 → 思祈.Work）") }
            SiqiWidgetKind.entries.forEach { kind ->
                item(key = kind.name) {
                    SiqiListRow(
                        title = "${kind.sizeSpec} ${kind.title}",
                        description = kind.summary,
                        icon = when (kind) {
                            SiqiWidgetKind.QUICK_AI -> Icons.Outlined.SmartToy
                            SiqiWidgetKind.QUICK_NOTE -> Icons.Outlined.NoteAlt
                            SiqiWidgetKind.POMODORO -> Icons.Outlined.Timer
                        },
                        showDivider = kind != SiqiWidgetKind.entries.last(),
                        trailing = {
                            TextButton(onClick = { viewModel.requestPinWidget(kind, onShowMessage) }) { Text("添加") }
                        },
                    )
                }
            }

            item { SiqiSectionHeader(title = "番茄钟联动") }
            item {
                SiqiListRow(
                    title = "${timer.pomodoroPhase.label} · " + when {
                        pomodoroActive && timer.isPaused -> "已暂停"
                        pomodoroActive -> "运行中"
                        else -> "待机"
                    },
                    description = "剩余 ${AndroidUiHelper.formatDurationMillis(timer.pomodoroRemainingMs)} · " +
                        "已完成 ${timer.completedPomodoros} 个番茄",
                    icon = Icons.Outlined.Timer,
                    showDivider = false,
                    trailing = {
                        FilledTonalButton(onClick = { viewModel.togglePomodoro(onShowMessage) }) {
                            Text(if (pomodoroActive) (if (timer.isPaused) "继续" else "暂停") else "开始")
                        }
                    },
                )
            }

            item { SiqiSectionHeader(title = "快速笔记（输入即存）") }
            item {
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    OutlinedTextField(
                        value = state.quickNoteTitle,
                        onValueChange = viewModel::onNoteTitleChange,
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        label = { Text("标题（留空取首行）") },
                    )
                    OutlinedTextField(
                        value = state.quickNoteContent,
                        onValueChange = viewModel::onNoteContentChange,
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 3,
                        label = { Text("笔记内容") },
                    )
                    Button(
                        onClick = { viewModel.saveQuickNoteInstant(onShowMessage) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("保存并刷新桌面小组件") }
                }
            }

            item { SiqiSectionHeader(title = "最近笔记（${state.notes.size}）") }
            if (state.notes.isEmpty()) {
                item {
                    SiqiEmptyState(
                        title = "暂无笔记",
                        description = "保存的笔记会同步显示在 4x1 快速笔记小组件上。",
                        icon = Icons.Outlined.NoteAlt,
                    )
                }
            } else {
                items(
                    count = state.notes.size,
                    key = { index -> state.notes[index].id },
                ) { index ->
                    noteItem(this, index)
                }
            }
        }
    }
}
