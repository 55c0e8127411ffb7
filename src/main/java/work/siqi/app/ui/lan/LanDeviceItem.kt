/*
 * Renders one row of the LAN device list. It builds an info string from hostname, MAC, vendor,
 * ports and latency. It remembers one SelectDeviceAction per device and hands both to SiqiListRow,
 * with the ip as the title and the discovery sources joined by "/".
 */
package work.siqi.app.ui.lan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import work.siqi.app.core.lan.LanDevice
import work.siqi.app.ui.theme.SiqiListRow

@Composable
internal fun LanDeviceItem(device: LanDevice, viewModel: LanViewModel) {
    val infoBuilder = StringBuilder()
    // A blank hostname drops that part; hostname "nas", MAC "aa:bb" and vendor "X" yield
    // "主机名：nas · MAC：aa:bb (X)".
    if (!(device.hostname.isBlank())) {
        infoBuilder.append("主机名：${device.hostname} · ")
    }
    if (!(device.mac.isBlank())) {
        infoBuilder.append("MAC：${device.mac} (${device.vendor})")
    } else {
        infoBuilder.append("MAC：受系统限制未获取")
    }
    // Ports go on a second line. Latency is appended after them on that line, or after the MAC
    // text when there are no ports.
    if (device.openPorts.isNotEmpty()) {
        infoBuilder.append("\n开放端口：${device.openPorts.joinToString(", ")}")
    }
    val latency: Long? = device.latencyMs
    if (latency != null) {
        infoBuilder.append(" · 延迟 ${latency}ms")
    }
    // Keyed on both the viewModel and device instances, so a slot that now shows a different
    // device gets a new click action.
    val onClick = remember(viewModel, device) { SelectDeviceAction(viewModel, device) }
    SiqiListRow(
        title = device.ip,
        description = infoBuilder.toString(),
        icon = Icons.Outlined.Devices,
        trailingText = device.sources.joinToString("/"),
        showChevron = true,
        onClick = onClick,
    )
}
