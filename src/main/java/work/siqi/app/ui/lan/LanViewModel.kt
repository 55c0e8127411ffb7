/*
 * Drives the LAN screen: holds LanUiState, expands the subnet typed by the user and hands exactly
 * that host list to LanDiscoveryEngine, reporting progress as it goes. Port re-probes and
 * Wake-on-LAN also go through the engine; every outcome is both written to the state and passed
 * to the caller's onShowMessage callback.
 */
package work.siqi.app.ui.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import work.siqi.app.core.AppResult
import work.siqi.app.core.lan.LanDevice
import work.siqi.app.core.lan.LanDiscoveryEngine

@HiltViewModel
class LanViewModel @Inject constructor(
    private val discoveryEngine: LanDiscoveryEngine
) : ViewModel() {

    private val _uiState = MutableStateFlow(LanUiState(localIpv4 = discoveryEngine.localIpv4()))
    val uiState: StateFlow<LanUiState> = _uiState.asStateFlow()

    private var scanJob: Job? = null

    fun onSubnetInputChange(value: String) {
        _uiState.update { it.copy(subnetInput = value) }
    }

    fun onWolMacInputChange(value: String) {
        _uiState.update { it.copy(wolMacInput = value) }
    }

    fun onWolBroadcastInputChange(value: String) {
        _uiState.update { it.copy(wolBroadcastInput = value) }
    }

    fun selectDevice(device: LanDevice?) {
        _uiState.update { it.copy(selectedDevice = device) }
    }

    /** 按输入框中的网段扫描；扫描进行中时忽略重复请求。 */
    fun startSubnetScan(onShowMessage: (String) -> Unit) {
        if (scanJob?.isActive == true) return
        val hosts = when (val expanded = discoveryEngine.expandHosts(_uiState.value.subnetInput)) {
            is AppResult.Success -> expanded.data
            is AppResult.Error -> {
                onShowMessage(expanded.error.message)
                return
            }
            AppResult.Loading -> return
        }
        scanJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isScanning = true,
                    isMdnsActive = discoveryEngine.usesMdns(hosts),
                    scannedHosts = 0,
                    totalHosts = hosts.size,
                    arpNotice = null
                )
            }
            try {
                val result = discoveryEngine.scanHosts(hosts) { scanned, total ->
                    _uiState.update { it.copy(scannedHosts = scanned, totalHosts = total) }
                }
                _uiState.update {
                    it.copy(devices = result.devices, arpNotice = result.arpNotice)
                }
                onShowMessage("扫描完成：发现 ${result.devices.size} 台设备")
            } finally {
                _uiState.update { it.copy(isScanning = false, isMdnsActive = false) }
            }
        }
    }

    fun stopScan() {
        scanJob?.cancel()
    }

    fun reprobePorts(device: LanDevice, onShowMessage: (String) -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(probingPortsForIp = device.ip) }
            val ports = discoveryEngine.probePorts(device.ip)
            _uiState.update { state ->
                val updated = { d: LanDevice -> if (d.ip == device.ip) d.copy(openPorts = ports) else d }
                state.copy(
                    devices = state.devices.map(updated),
                    selectedDevice = state.selectedDevice?.let(updated),
                    probingPortsForIp = null
                )
            }
            onShowMessage(
                if (ports.isEmpty()) "${device.ip} 常见端口均未开放"
                else "${device.ip} 开放端口：${ports.joinToString(", ")}"
            )
        }
    }

    fun sendWakeOnLan(macAddress: String, onShowMessage: (String) -> Unit) {
        val broadcast = _uiState.value.wolBroadcastInput
        viewModelScope.launch {
            val result = discoveryEngine.sendWakeOnLan(macAddress, broadcast)
            onShowMessage(
                when (result) {
                    is AppResult.Success -> "已向 $broadcast 发送 WOL 魔术包（$macAddress）"
                    is AppResult.Error -> result.error.message
                    AppResult.Loading -> "正在发送…"
                }
            )
        }
    }
}
