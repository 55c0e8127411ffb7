/*
 * Renders the placeholder list item shown when no LAN devices are found. It remembers a scan
 * callback in the composition and passes it to SiqiEmptyState as the button action, so tapping the
 * button calls viewModel.startSubnetScan with onShowMessage.
 */
package work.siqi.app.ui.lan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lan
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import work.siqi.app.ui.theme.SiqiEmptyState

// 空结果占位
@Composable
internal fun LanEmptyStateItem(
    viewModel: LanViewModel,
    onShowMessage: (String) -> Unit
) {
    // 扫描回调随 viewModel / onShowMessage 变化而重建
    val onAction = remember(viewModel, onShowMessage) { { viewModel.startSubnetScan(onShowMessage) } }
    SiqiEmptyState(
        title = "暂未发现局域网设备",
        description = "请确保设备已连接 Wi-Fi 局域网，点击「开始扫描」执行并发 Ping + mDNS + ARP 设备发现。",
        icon = Icons.Outlined.Lan,
        actionLabel = "立即扫描局域网",
        onAction = onAction,
    )
}
