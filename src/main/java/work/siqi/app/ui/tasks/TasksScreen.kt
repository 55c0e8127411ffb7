/*
 * Renders the task status screen: it reads the view model's UI state, filters the stored task
 * records by the selected filter and lays out a scrolling list with the foreground task control,
 * live WorkManager items and the filtered records. User actions go back to the view model, which
 * reports results through onShowMessage. Starting the foreground task may first go through the
 * Android 13+ notification permission request.
 */
package work.siqi.app.ui.tasks

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Locale
import work.siqi.app.domain.model.TaskStatus
import work.siqi.app.ui.theme.SiqiErrorState
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiTopBar

@Composable
fun TasksScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    model: TasksViewModel = hiltViewModel(),
) {
    // Collection follows the screen's lifecycle, so the state stops updating while the screen is
    // not at least started.
    val state by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val dateFormat = remember { SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA) }

    // The foreground task starts whether or not permission is granted. On denial, the callback
    // ignores the model's message and shows a fixed notice instead, saying progress now appears
    // only inside the app.
    val requestNotificationPermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            model.startForegroundProgressTask(onShowMessage)
        } else {
            model.startForegroundProgressTask {
                onShowMessage("未授予通知权限，系统通知栏无法展示进度条，已降级仅在应用内实时显示（可在系统设置开启通知）")
            }
        }
    }

    // Keyed on the task list and the filter, so the filtering runs again only when one of them
    // changes. For example, with ACTIVE and statuses [QUEUED, SUCCEEDED, RUNNING], two records
    // remain.
    val filteredRecords = remember(state.tasks, state.selectedFilter) {
        // Used as an expression over the filter enum, so the when must cover every value; a new
        // TaskFilter entry will not compile until it gets a branch here.
        when (state.selectedFilter) {
            TaskFilter.ALL -> state.tasks
            TaskFilter.ACTIVE -> state.tasks.filter {
                it.status == TaskStatus.QUEUED || it.status == TaskStatus.RUNNING
            }
            TaskFilter.SUCCEEDED -> state.tasks.filter { it.status == TaskStatus.SUCCEEDED }
            TaskFilter.FAILED_OR_CANCELLED -> state.tasks.filter {
                it.status == TaskStatus.FAILED || it.status == TaskStatus.CANCELLED
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        // The subtitle counts all stored records, not the filtered ones, so it can differ from the
        // count shown above the list.
        SiqiTopBar(
            title = "任务状态中心",
            subtitle = "WorkManager 实时 ${state.liveWorkItems.size} 项 · Room 记录 ${state.tasks.size} 条",
            onBack = onNavigateBack,
            actions = {
                IconButton(onClick = { model.enqueueSyncWorker(onShowMessage) }) {
                    Icon(
                        imageVector = Icons.Filled.Refresh,
                        contentDescription = "入队后台同步",
                    )
                }
            },
        )
        // Branch order matters: loading wins over an error, and an error is shown only once
        // loading is done. Retry enqueues a sync rather than reloading.
        when {
            state.isLoading -> SiqiLoadingState(message = "正在加载 WorkManager 与任务记录…")
            state.errorMessage != null -> SiqiErrorState(
                message = state.errorMessage.orEmpty(),
                onRetry = { model.enqueueSyncWorker(onShowMessage) },
            )
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    Button(
                        onClick = {
                            // On Android 13+ the notification permission is needed to show progress in the shade
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                                PackageManager.PERMISSION_GRANTED
                            ) {
                                requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                            } else {
                                model.startForegroundProgressTask(onShowMessage)
                            }
                        },
                        enabled = !state.foregroundTask.isRunning,
                    ) {
                        Text("启动前台进度任务")
                    }
                }
                if (state.foregroundTask.isRunning) {
                    item {
                        Text("前台任务运行中…")
                        // The bar has no progress value, so it only shows that the task is
                        // running.
                        LinearProgressIndicator()
                    }
                }
                item {
                    TextButton(onClick = { model.enqueueSyncWorker(onShowMessage) }) {
                        Text("WorkManager 实时任务")
                    }
                }
                if (state.liveWorkItems.isEmpty()) {
                    item { Text("暂无 WorkManager 任务") }
                } else {
                    // The prefix keeps these keys apart from the record keys below, because every
                    // key in one LazyColumn must be unique.
                    itemsIndexed(state.liveWorkItems, key = { _, item -> "wm_${item.id}" }) { index, _ ->
                        LiveWorkItemContent(state.liveWorkItems, model, onShowMessage)(this, index)
                    }
                }
                item { Text("任务记录 ${filteredRecords.size} 条 · ${state.selectedFilter.label}") }
                item {
                    Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                        TaskFilter.entries.forEach { filter ->
                            FilterChip(
                                selected = state.selectedFilter == filter,
                                onClick = { model.selectFilter(filter) },
                                label = { Text(filter.label) },
                            )
                        }
                    }
                }
                // This also applies when records exist but the selected filter excludes them all.
                if (filteredRecords.isEmpty()) {
                    item {
                        TextButton(onClick = { model.enqueueSyncWorker(onShowMessage) }) {
                            Text("暂无记录，入队后台同步")
                        }
                    }
                } else {
                    // Records are keyed by id, so two records with the same id would make the
                    // LazyColumn throw.
                    itemsIndexed(filteredRecords, key = { _, record -> record.id }) { index, _ ->
                        TaskItemContent(filteredRecords, dateFormat, onShowMessage, model)(this, index)
                    }
                }
                // Bottom padding after the last item.
                item { Spacer(modifier = Modifier.height(24.dp)) }
            }
        }
    }
}

@Composable
internal fun statusTagColor(status: TaskStatus): Color = when (status) {
    TaskStatus.SUCCEEDED -> MaterialTheme.colorScheme.primaryContainer
    TaskStatus.RUNNING, TaskStatus.QUEUED -> MaterialTheme.colorScheme.secondaryContainer
    TaskStatus.FAILED, TaskStatus.CANCELLED -> MaterialTheme.colorScheme.errorContainer
}
