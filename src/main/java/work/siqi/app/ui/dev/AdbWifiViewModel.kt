/*
 * Reads the developer options, USB debugging and wireless debugging flags from global settings,
 * the local IPv4 address, the transport type and the root status. It publishes them as one
 * AdbWifiUiState. The read runs at construction and on every refresh call, in a coroutine on
 * viewModelScope. If a single check fails, that value falls back to false or empty and the rest of
 * the read goes on.
 */
package work.siqi.app.ui.dev

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import work.siqi.app.core.AppResult
import work.siqi.app.core.RootChecker
import work.siqi.app.core.RootStatus
import work.siqi.app.data.system.SystemInfoCollector

@HiltViewModel
class AdbWifiViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val systemInfoCollector: SystemInfoCollector,
    private val rootChecker: RootChecker,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AdbWifiUiState())
    val uiState: StateFlow<AdbWifiUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Assigning the whole object means the screen never sees a mix of old and new fields.
            _uiState.value = readStatus()
        }
    }

    private suspend fun readStatus(): AdbWifiUiState {
        val contentResolver = context.contentResolver
        // A flag counts as on only when the setting equals 1. A missing key gives the default 0,
        // and any exception gives false.
        val developerOptions = runCatching {
            Settings.Global.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1
        }.getOrDefault(false)
        val usbDebugging = runCatching {
            Settings.Global.getInt(contentResolver, Settings.Global.ADB_ENABLED, 0) == 1
        }.getOrDefault(false)
        val wirelessDebugging = runCatching {
            Settings.Global.getInt(contentResolver, "adb_wifi_enabled", 0) == 1
        }.getOrDefault(false)
        val networkSnapshot = systemInfoCollector.collectNetwork()
        // First address that is neither IPv6 nor loopback.
        val localIpv4 = networkSnapshot.ipAddresses
            .firstOrNull { !it.contains(':') && !it.startsWith("127.") }
            .orEmpty()
        // Any result other than Success leaves rootStatus null, which makes isRooted false.
        val rootStatus: RootStatus? = (rootChecker.checkRootStatus() as? AppResult.Success)?.data

        return AdbWifiUiState(
            developerOptionsEnabled = developerOptions,
            usbDebuggingEnabled = usbDebugging,
            wirelessDebuggingEnabled = wirelessDebugging,
            isRooted = rootStatus?.isSuBinaryDetected == true,
            localIpv4 = localIpv4,
            networkType = networkSnapshot.transportType,
        )
    }
}
