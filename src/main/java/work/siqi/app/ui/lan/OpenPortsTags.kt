/*
 * Fills a flow row with status tags for one device's open ports, or with a single placeholder tag
 * when it has none.
 */
package work.siqi.app.ui.lan

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import work.siqi.app.core.lan.LanDevice
import work.siqi.app.ui.theme.SiqiStatusTag

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.OpenPortsTags(device: LanDevice) {
    if (device.openPorts.isEmpty()) {
        SiqiStatusTag("暂无开放端口")
    } else {
        // Emits one tag per port in list order; ports 22 and 80 give "TCP 22 开放" and then "TCP
        // 80 开放".
        for (port in device.openPorts) {
            SiqiStatusTag("TCP $port 开放")
        }
    }
}
