/*
 * Builds the clipboard history screen: a top row with the capture panel and the search field, a
 * section header with the clear action, then one row per stored clip (or an empty-state item).
 * The list is whatever ClipboardHistoryViewModel's state holds for the current query. Turning the
 * foreground monitor on first asks for the notification permission where Android requires it;
 * the monitor starts whether or not it is granted, only its notification depends on it. Clearing
 * all clips is confirmed in a dialog.
 */
package work.siqi.app.ui.tools

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.service.ClipboardMonitorService
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * 剪贴板历史。
 */
@Composable
fun ClipboardHistoryScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    model: ClipboardHistoryViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val state = model.uiState.collectAsStateWithLifecycle()
    val showClearDialog = remember { mutableStateOf(false) }

    // The permission answer only decides whether the monitor's notification can show.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (!granted) onShowMessage("未授予通知权限，监听仍会运行，但通知栏不显示提示")
        if (ClipboardMonitorService.start(context)) {
            onShowMessage("已开启剪贴板前台监听")
        } else {
            onShowMessage("前台监听启动失败")
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "剪贴板历史",
            subtitle = "前台监听 · 搜索 · 最多保留 ${state.value.maxLimit} 条",
            onNavigateBack = onNavigateBack,
        )
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                ClipboardSearchItem(model, context, onShowMessage, notificationPermissionLauncher, state)
            }
            item {
                ClipboardClearHeaderItem(state, showClearDialog)
            }
            val items = state.value.items
            if (items.isEmpty()) {
                item { ClipboardEmptyStateItem(state) }
            } else {
                val rowContent = ClipboardItemContent(items, context, onShowMessage, model)
                items(
                    count = items.size,
                    key = ClipboardItemKey({ it.id }, items),
                    contentType = ClipboardItemContentType({ null }, items),
                ) { index ->
                    rowContent(this, index)
                }
            }
        }
    }

    if (showClearDialog.value) {
        AlertDialog(
            onDismissRequest = { showClearDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showClearDialog.value = false
                    model.clearAll()
                    onShowMessage("已清空剪贴板历史")
                }) { Text("清空", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { showClearDialog.value = false }) { Text("取消") } },
            title = { Text("清空剪贴板历史？") },
            text = { Text("将删除全部 ${state.value.items.size} 条记录，此操作不可撤销。") },
        )
    }
}
