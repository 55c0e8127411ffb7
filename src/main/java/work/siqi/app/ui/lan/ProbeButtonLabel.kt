/*
 * Label content for a device's port-probe button. Only the device whose ip matches
 * probingPortsForIp shows the probing text, and every other device shows the retest text.
 */
package work.siqi.app.ui.lan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import work.siqi.app.core.lan.LanDevice

@Composable
internal fun RowScope.ProbeButtonLabel(device: LanDevice, state: LanUiState) {
    Text(if (state.probingPortsForIp == device.ip) "探测中…" else "重测端口")
}
