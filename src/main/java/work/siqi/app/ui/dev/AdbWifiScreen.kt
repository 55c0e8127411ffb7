/*
 * Shows the device's debugging, network and root status from AdbWifiViewModel, followed by fixed
 * guidance text. The view model's state flow is collected with lifecycle awareness, and a
 * lifecycle observer asks the view model to re-read everything on each resume, so changes made in
 * system settings show up when the user comes back. The column's section titles and rows are
 * driven entirely by AdbWifiUiState.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.ui.theme.SiqiStatusTag

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdbWifiScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    viewModel: AdbWifiViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and the default state is shown until
    // the first read finishes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current

    // Re-read the device status each time the screen comes back to the foreground.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // An observer added to an already resumed lifecycle still receives ON_RESUME, so
                // on first display this runs alongside the view model's init read.
                viewModel.refresh()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the owner changes or the screen leaves composition stops a
        // stale observer from calling refresh.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("ADB Wi-Fi") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回")
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            DevSectionTitle("开发设置与 ADB")
            StatusRow("开发者选项", uiState.developerOptionsEnabled)
            StatusRow("USB 调试", uiState.usbDebuggingEnabled)
            StatusRow("无线调试", uiState.wirelessDebuggingEnabled)

            DevSectionTitle("网络 IP")
            DevValueRow("网络类型", uiState.networkType)
            // Tapping the IP copies it, as long as one is known.
            DevValueRow("本机 IP", uiState.localIpv4) {
                if (uiState.localIpv4.isNotBlank()) {
                    AndroidUiHelper.copyToClipboard(context, "本机 IP", uiState.localIpv4)
                    onShowMessage("已复制本机 IP：${uiState.localIpv4}")
                }
            }

            DevSectionTitle("Root 环境")
            StatusRow("Root", uiState.isRooted)

            // The pairing and connection commands use the local IP and the ports typed in.
            val pairPort = remember { mutableStateOf("") }
            val connectPort = remember { mutableStateOf("") }
            AdbWifiCommandsItem(
                context, onShowMessage, rememberUpdatedState(uiState),
                "adb pair ${uiState.localIpv4}:${pairPort.value}",
                "adb connect ${uiState.localIpv4}:${connectPort.value}",
                "adb tcpip 5555",
                pairPort, connectPort,
            )

            DevSectionTitle("Fallback 修复链路")
            // These checkpoints are fixed text and do not depend on uiState.
            CheckPoint("Android 11+ 且无线调试开启时，提示使用配对码配对。")
            CheckPoint("配对服务显示配对端口，调试服务显示连接端口。")
            CheckPoint("未 Root 且 Shizuku 未授权时保持不可用状态。")
            CheckPoint("执行 pm grant --user 0 work.siqi.app android.permission.WRITE_SECURE_SETTINGS。")
            CheckPoint("未实现应用内执行 shell 命令。")
        }
    }
}

/** Section title of the status column. */
@Composable
private fun DevSectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
}

/** One on/off status: label on the left, an "已开启"/"未开启" tag on the right. */
@Composable
private fun StatusRow(label: String, enabled: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        SiqiStatusTag(
            text = if (enabled) "已开启" else "未开启",
            containerColor = if (enabled) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerHighest,
        )
    }
}

/** One text value; a blank value shows "--". The row is clickable only when onClick is given. */
@Composable
private fun DevValueRow(label: String, value: String, onClick: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(
            value.ifBlank { "--" },
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** One fixed checklist line with a marker icon in front. */
@Composable
private fun CheckPoint(text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            Icons.Outlined.CheckCircle,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
        )
        Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
