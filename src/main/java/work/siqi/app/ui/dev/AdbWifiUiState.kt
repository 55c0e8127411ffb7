/*
 * Holds the debugging and network status the screen renders, with defaults shown before the first
 * read.
 */
package work.siqi.app.ui.dev

data class AdbWifiUiState(
    val developerOptionsEnabled: Boolean = false,
    val usbDebuggingEnabled: Boolean = false,
    val wirelessDebuggingEnabled: Boolean = false,
    val isRooted: Boolean = false,
    val localIpv4: String = "",
    val networkType: String = "未连接",
)
