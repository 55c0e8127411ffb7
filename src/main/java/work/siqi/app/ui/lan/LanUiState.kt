package work.siqi.app.ui.lan

import work.siqi.app.core.lan.LanDevice

/**
 * 局域网页面的展示状态。
 */
data class LanUiState(
  val localIpv4: String = "",
  val subnetInput: String = "192.168.1.0/24",
  val isScanning: Boolean = false,
  val isMdnsActive: Boolean = false,
  val scannedHosts: Int = 0,
  val totalHosts: Int = 0,
  val arpNotice: String? = null,
  val devices: List<LanDevice> = emptyList(),
  /** 选中的设备。 */
  val selectedDevice: LanDevice? = null,
  /** 正在探测端口的设备 IP。 */
  val probingPortsForIp: String? = null,
  /** Wake-on-LAN 输入。 */
  val wolMacInput: String = "",
  val wolBroadcastInput: String = "255.255.255.255",
)
