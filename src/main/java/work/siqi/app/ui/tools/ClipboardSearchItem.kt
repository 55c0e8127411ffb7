/*
 * Builds the list's top row by stacking a capture panel above a single-line search field, both
 * driven by the same history UI state holder. The panel receives the context, message callback,
 * view model, permission launcher and state holder unchanged. The field reads its text from the
 * state's current query and sends every edit back through the view model.
 */
package work.siqi.app.ui.tools

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.service.ClipboardMonitorService
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiStatusTag

// Top list item: capture panel followed by the search field.
@Composable
internal fun LazyItemScope.ClipboardSearchItem(
    viewModel: ClipboardHistoryViewModel,
    context: Context,
    onShowMessage: (String) -> Unit,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    stateDelegate: State<ClipboardHistoryUiState>
) {
Column(
    verticalArrangement = Arrangement.spacedBy(10.dp),
    modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp)
) {
    SiqiPanel {
        ClipboardPanelContent(context, onShowMessage, viewModel, notificationPermissionLauncher, stateDelegate)
    }
    // The field is controlled: its text always comes from state, so typed characters appear only
    // once setQuery updates query.
    OutlinedTextField(
        value = stateDelegate.value.query,
        onValueChange = viewModel::setQuery,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text("搜索剪贴板历史") }
    )
}
}

/**
 * The monitor switch with its status and the stored count, and a button capturing the current
 * system clipboard once. Turning the monitor on asks for the notification permission first on
 * Android 13+ when it is missing; the launcher's callback then starts the monitor.
 */
@Composable
private fun ClipboardPanelContent(
    context: Context,
    onShowMessage: (String) -> Unit,
    viewModel: ClipboardHistoryViewModel,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    stateDelegate: State<ClipboardHistoryUiState>,
) {
    val state = stateDelegate.value
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("前台监听", style = MaterialTheme.typography.titleSmall)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    SiqiStatusTag(if (state.isMonitoring) "监听中" else "未开启")
                    SiqiStatusTag("${state.items.size}/${state.maxLimit}")
                }
            }
            Switch(
                checked = state.isMonitoring,
                onCheckedChange = { enable ->
                    if (!enable) {
                        ClipboardMonitorService.stop(context)
                        onShowMessage("已停止剪贴板监听")
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else if (ClipboardMonitorService.start(context)) {
                        onShowMessage("已开启剪贴板前台监听")
                    } else {
                        onShowMessage("前台监听启动失败")
                    }
                },
            )
        }
        Text(
            "Android 10 起系统仅允许前台应用读取剪贴板，切到其他应用时复制的内容可能无法自动记录，可回到本页手动捕获。",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        FilledTonalButton(
            onClick = {
                val text = AndroidUiHelper.readClipboardText(context)
                if (text.isNullOrBlank()) {
                    onShowMessage("系统剪贴板为空或不是文本")
                } else {
                    viewModel.captureText(text) { saved ->
                        onShowMessage(if (saved) "已捕获当前剪贴板" else "剪贴板内容为空，未记录")
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("立即捕获当前系统剪贴板")
        }
    }
}
