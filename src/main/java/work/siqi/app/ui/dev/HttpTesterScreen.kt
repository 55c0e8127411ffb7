/*
 * Renders an HTTP request tester that reads everything it shows from the view model's uiState and
 * switches between a request form tab and a history tab. The selected tab and the clear-dialog
 * flag live only in this composable. Button clicks go to the model, and user feedback goes through
 * onShowMessage. The clear-history dialog opens from a top bar action and closes from either of
 * its buttons or on dismiss.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * HTTP 请求测试器屏幕主体：头部 SiqiTopBar + 双 Tab（OkHttp 发包 / 历史）。
 *
 * 请求状态、响应预览、历史持久化统一托管在 [HttpTesterViewModel]，屏幕只订阅
 * `uiState` 并把按钮点击委托给 VM。
 */
@Composable
fun HttpTesterScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    model: HttpTesterViewModel = hiltViewModel()
) {
    // Collection runs only while the lifecycle is at least STARTED, and each new state recomposes
    // the screen.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Index 0 shows the form, and any other value shows history; remember keeps it across
    // recompositions but not across configuration changes.
    val selectedTabState = remember { mutableIntStateOf(0) }
    var selectedTab by selectedTabState
    var showClearDialog by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize()) {
        // The subtitle count is read from uiState, so it updates whenever history changes.
        SiqiTopBar(title = "HTTP 请求测试器", subtitle = "OkHttp 真实发包 · Room 历史（${uiState.history.size} 条）", onNavigateBack = onNavigateBack, actions = {
            if (selectedTab == 1 && uiState.history.isNotEmpty()) {
                // The action appears only on the history tab with at least one entry, so the
                // dialog cannot be opened from here for an empty list.
                IconButton(onClick = { showClearDialog = true }) { clearHistoryIcon() }
            }
        })

        TabRow(selectedTabIndex = selectedTab) {
            httpTesterTabs(selectedTab) { selectedTab = it }
        }

        if (selectedTab == 0) {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item { HttpRequestItem(model, onShowMessage, rememberUpdatedState(uiState)) }
                // The response card is added only after uiState holds a non-null response.
                uiState.response?.let { response ->
                    item { HttpResponseItem(response, model, onShowMessage, context) }
                }
                item { HttpTesterFooter() }
            }
        } else {
            if (uiState.history.isEmpty()) {
                SiqiEmptyState("暂无 HTTP 请求历史", "发起任意真实请求后，URL、方法、请求头/Body 与响应摘要将自动持久化到 Room。")
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Keying rows by id keeps per-row state stable as entries are added or
                    // cleared, and ids must be unique or the lazy list throws.
                    val history = uiState.history
                    items(count = history.size, key = { history[it].id }) { index ->
                        // A history entry may send the user back to the request form tab.
                        HistoryItemRow(history, model, onShowMessage, selectedTabState)(this, index)
                    }
                    item { HttpHistoryFooter() }
                }
            }
        }
    }

    if (showClearDialog) {
        // Confirming calls clearHistory first, then closes the dialog and reports the result.
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            confirmButton = { TextButton(onClick = { model.clearHistory(); showClearDialog = false; onShowMessage("已清空 HTTP 请求历史") }) { clearConfirmText() } },
            dismissButton = { TextButton(onClick = { showClearDialog = false }) { cancelText() } },
            title = { clearDialogTitle() },
            text = { Text("确定要清空全部 ${uiState.history.size} 条请求历史记录吗？") }
        )
    }
}

@Composable
private fun clearHistoryIcon() {
    Icon(Icons.Outlined.DeleteSweep, contentDescription = "清空历史")
}

/** The two tabs: index 0 is the request form, index 1 the history. */
@Composable
private fun httpTesterTabs(selectedTab: Int, onSelect: (Int) -> Unit) {
    Tab(selected = selectedTab == 0, onClick = { onSelect(0) }, text = { Text("发送请求") })
    Tab(selected = selectedTab == 1, onClick = { onSelect(1) }, text = { Text("历史记录") })
}

@Composable
private fun clearConfirmText() {
    Text("清空")
}

@Composable
private fun cancelText() {
    Text("取消")
}

@Composable
private fun clearDialogTitle() {
    Text("清空请求历史")
}

@Composable
private fun HttpTesterFooter() {
    Text(
        "请求由 OkHttp 在后台线程真实发出；无论成功失败，方法、URL、请求头/Body 与响应摘要都会写入 Room 历史。",
        modifier = Modifier.padding(horizontal = 4.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Spacer(Modifier.height(24.dp))
}

@Composable
private fun HttpHistoryFooter() {
    Text(
        "点击历史记录回填到请求表单，点击右侧按钮删除单条记录。",
        modifier = Modifier.padding(16.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Spacer(Modifier.height(24.dp))
}
