/*
 * Renders a live device debugging status section from an AdbWifiUiState held in Compose State,
 * covering developer options, USB debugging, wireless debugging, and LAN IP with network type.
 * Each row reads state.value during composition, so the section recomposes when the state changes.
 * The last row copies the IP to the clipboard and reports it through onShowMessage when tapped.
 */
package work.siqi.app.ui.dev

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiSectionHeader

@Composable
internal fun LazyItemScope.AdbWifiStatusItem(
    state: State<AdbWifiUiState>,
    context: Context,
    onShowMessage: (String) -> Unit
) {
    SiqiSectionHeader("当前设备实时状态")
    // The developer options flag drives both the subtitle, which gives enabling steps when it is
    // off, and the value column.
    SiqiListRow(
        title = "开发者选项",
        subtitle = if (state.value.developerOptionsEnabled) "已开启（可在系统设置中配置调试选项）" else "未开启（请到 设置 → 关于手机 连续点击版本号 7 次）",
        value = if (state.value.developerOptionsEnabled) "已开启" else "未开启"
    )
    SiqiListRow(
        title = "USB 调试（ADB）",
        subtitle = "Settings.Global.ADB_ENABLED 实时读取",
        value = if (state.value.usbDebuggingEnabled) "已开启" else "未开启"
    )
    SiqiListRow(
        title = "无线调试（Android 11+）",
        subtitle = "Settings.Global.adb_wifi_enabled 实时读取",
        value = if (state.value.wirelessDebuggingEnabled) "已开启" else "未开启"
    )
    // A blank IP is replaced by a placeholder message, so networkType "Wi-Fi" with localIpv4 ""
    // gives "Wi-Fi · IPv4：" followed by that message.
    val str = state.value.networkType + " · IPv4：" + (if (state.value.localIpv4.isBlank()) "未获取到 Wi-Fi 局域网 IP" else state.value.localIpv4)
    // Tapping the row copies the local IP, but only when one is known
    val onClick = remember(state, context, onShowMessage) {
        {
            // The handler reads state.value at tap time, so it sees the current IP even though it
            // is only rebuilt when state, context or onShowMessage change. With a blank IP, a tap
            // does nothing.
            if (!state.value.localIpv4.isBlank()) {
                AndroidUiHelper.copyToClipboard(context, "本机 IP", state.value.localIpv4)
                onShowMessage("已复制本机 IP：" + state.value.localIpv4)
            }
        }
    }
    SiqiListRow(
        title = "局域网 IP 与网络类型",
        subtitle = str,
        showChevron = false,
        onClick = onClick
    )
}
