/*
 * Renders a Compose screen that lists local network devices from a LanViewModel's state: a top
 * bar, a scan progress bar, a lazy list of action, status and device rows, and a detail dialog for
 * one device. State flows one way. The collected uiState drives every element. User actions go
 * back to the view model through selectDevice, reprobePorts and sendWakeOnLan, or to the caller's
 * onOpenSshWithIp and onShowMessage callbacks. The dialog exists only while uiState.selectedDevice
 * is non-null, so every path that closes it calls selectDevice(null).
 */
package work.siqi.app.ui.lan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.ui.theme.SiqiSectionCard
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * The opt-in is required because FlowRow, used for the port chips in the dialog, is an
 * experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LanScreen(
    onNavigateBack: () -> Unit,
    onOpenSshWithIp: (String) -> Unit = {},
    onShowMessage: (String) -> Unit = {},
    viewModel: LanViewModel = hiltViewModel(),
) {
    // Collection is tied to the lifecycle, so the screen stops observing state while it is below
    // STARTED and picks up the latest value when it resumes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Column(modifier = Modifier.fillMaxSize()) {
        // The subtitle shows the local IPv4 address once it is non-blank; otherwise it falls back
        // to a fixed description.
        SiqiTopBar(
            title = "局域网设备管理",
            subtitle = if (uiState.localIpv4.isNotBlank()) "本机 IP：${uiState.localIpv4}" else "mDNS / ARP / 子网扫描 / WOL",
            onBack = onNavigateBack,
        )

        // Checking totalHosts > 0 keeps the division below from dividing by zero. For example, 30
        // of 254 hosts gives about 0.118, and coerceIn caps the value at 1 if scannedHosts ever
        // exceeds totalHosts.
        if (uiState.isScanning && uiState.totalHosts > 0) {
            LinearProgressIndicator(
                progress = { (uiState.scannedHosts.toFloat() / uiState.totalHosts).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                lanActionsItem(
                    model = viewModel,
                    uiState = uiState,
                    onShowMessage = onShowMessage,
                )
            }

            item {
                lanStatusItem(uiState = uiState)
            }

            // An empty device list shows a single placeholder item instead of device rows.
            if (uiState.devices.isEmpty()) {
                item {
                    LanEmptyStateItem(
                        viewModel = viewModel,
                        onShowMessage = onShowMessage,
                    )
                }
            } else {
                // Using the IP as the key requires every device in the list to have a distinct ip,
                // because LazyColumn rejects duplicate keys. It also keeps item state attached to
                // the right device when the list is reordered.
                items(uiState.devices, key = { it.ip }) { device ->
                    LanDeviceItem(
                        device = device,
                        viewModel = viewModel,
                    )
                }
            }

            item {
                Spacer(Modifier.height(24.dp))
            }
        }
    }

    // Copying the selection into a local val lets the compiler smart-cast it to non-null inside
    // the dialog lambdas, which it cannot do on the delegated uiState property.
    val selectedDevice = uiState.selectedDevice
    if (selectedDevice != null) {
        AlertDialog(
            onDismissRequest = { viewModel.selectDevice(null) },
            title = { Text("设备详情 · ${selectedDevice.ip}") },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        text = buildString {
                            // appendLine leaves a trailing newline after the last line, and the
                            // trimEnd call after buildString strips it so the text has no blank
                            // tail.
                            appendLine("IP 地址：${selectedDevice.ip}")
                            appendLine("主机名：${selectedDevice.hostname.ifBlank { "未解析" }}")
                            appendLine("MAC 地址：${selectedDevice.mac.ifBlank { "未知（Android 10+ 无法读 ARP 时可手动填写）" }}")
                            appendLine("厂商推断：${selectedDevice.vendor}")
                            appendLine("发现来源：${selectedDevice.sources.joinToString("、")}")
                            // The mDNS line is added only when services were discovered, so
                            // devices found by other means show no empty entry.
                            if (selectedDevice.services.isNotEmpty()) {
                                appendLine("mDNS 服务：${selectedDevice.services.joinToString("; ")}")
                            }
                        }.trimEnd(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text("常见端口状态（22 / 80 / 443 / 8080）：", style = MaterialTheme.typography.labelMedium)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        OpenPortsTags(selectedDevice)
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The button is disabled only while a probe is running for this device's
                        // IP; a probe running for a different device leaves it enabled.
                        OutlinedButton(
                            onClick = { viewModel.reprobePorts(selectedDevice, onShowMessage) },
                            modifier = Modifier.weight(1f),
                            enabled = uiState.probingPortsForIp != selectedDevice.ip,
                        ) {
                            ProbeButtonLabel(selectedDevice, uiState)
                        }
                        OutlinedButton(
                            onClick = {
                                // Falls back to the manually entered MAC when the device's MAC is unknown
                                val targetMac = selectedDevice.mac.ifBlank { uiState.wolMacInput }
                                viewModel.sendWakeOnLan(targetMac, onShowMessage)
                            },
                            modifier = Modifier.weight(1f),
                        ) {
                            Text("发送 WOL 唤醒")
                        }
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    val ip = selectedDevice.ip
                    viewModel.selectDevice(null)
                    onOpenSshWithIp(ip)
                }) {
                    sshButtonContent()
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.selectDevice(null) }) {
                    closeButtonContent()
                }
            },
        )
    }
}

/** 网段输入、扫描按钮与 Wake-on-LAN 表单。 */
@Composable
private fun lanActionsItem(
    model: LanViewModel,
    uiState: LanUiState,
    onShowMessage: (String) -> Unit,
) {
    SiqiSectionCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        title = "子网扫描",
        subtitle = "支持 192.168.1.0/24、192.168.1.1-100 或 192.168.1",
    ) {
        OutlinedTextField(
            value = uiState.subnetInput,
            onValueChange = model::onSubnetInputChange,
            label = { Text("扫描网段") },
            singleLine = true,
            enabled = !uiState.isScanning,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        if (uiState.isScanning) {
            OutlinedButton(onClick = model::stopScan, modifier = Modifier.fillMaxWidth()) {
                Text("停止扫描")
            }
        } else {
            Button(onClick = { model.startSubnetScan(onShowMessage) }, modifier = Modifier.fillMaxWidth()) {
                Text("开始扫描")
            }
        }
        Spacer(Modifier.height(12.dp))
        Text("Wake-on-LAN 唤醒", style = MaterialTheme.typography.labelMedium)
        OutlinedTextField(
            value = uiState.wolMacInput,
            onValueChange = model::onWolMacInputChange,
            label = { Text("目标 MAC（AA:BB:CC:DD:EE:FF）") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = uiState.wolBroadcastInput,
            onValueChange = model::onWolBroadcastInputChange,
            label = { Text("广播地址") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = { model.sendWakeOnLan(uiState.wolMacInput, onShowMessage) },
            enabled = uiState.wolMacInput.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("发送 WOL 唤醒")
        }
    }
}

/** 扫描进度、mDNS 状态与 ARP 降级提示。 */
@Composable
private fun lanStatusItem(uiState: LanUiState) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            SiqiStatusTag(
                if (uiState.isScanning) "扫描中 ${uiState.scannedHosts}/${uiState.totalHosts}"
                else "已发现 ${uiState.devices.size} 台设备"
            )
            if (uiState.isMdnsActive) {
                SiqiStatusTag("mDNS 监听中")
            }
        }
        uiState.arpNotice?.let { notice ->
            Text(
                text = notice,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun sshButtonContent() {
    Icon(Icons.Outlined.Terminal, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.size(6.dp))
    Text("SSH 连接")
}

@Composable
private fun closeButtonContent() {
    Text("关闭")
}
