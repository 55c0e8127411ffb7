/*
 * Holds the system-info screen state in one StateFlow and fills it by calling SystemInfoCollector
 * inside viewModelScope coroutines. A full refresh starts as soon as the view model is built,
 * while storage analysis and the installed-app list load only when asked for, each with its own
 * busy flag. Filter and search setters change state at once, and export text comes from the last
 * stored snapshot.
 */
package work.siqi.app.ui.system

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import work.siqi.app.data.system.FullSystemSnapshot
import work.siqi.app.data.system.SystemInfoCollector

class SystemViewModel @Inject constructor(
    private val collector: SystemInfoCollector
) : ViewModel() {

    /**
     * Only this class writes this flow; the UI reads it through uiState.
     */
    private val _uiState = MutableStateFlow(SystemUiState())
    val uiState: StateFlow<SystemUiState> = _uiState.asStateFlow()

    init {
        refreshAll()
    }

    fun refreshAll() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val snapshot = collector.collectFullSnapshot()
            val usageGranted = collector.hasUsageStatsPermission()
            val batteryOptOut = collector.isIgnoringBatteryOptimizations()
            val appPerms = collector.collectAppPermissionsStatus()
            // Memory cleanup advice needs usage stats access
            val memoryAdvice = if (usageGranted) {
                collector.collectMemoryCleanupAdvice()
            } else {
                emptyList()
            }
            // The update copies the current state, so filter, query and storage fields changed
            // while collecting are kept.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    snapshot = snapshot,
                    hasUsageStatsPermission = usageGranted,
                    isIgnoringBatteryOpt = batteryOptOut,
                    memoryAdvice = memoryAdvice,
                    permissions = appPerms
                )
            }
        }
    }

    fun analyzeStorage(safTreeUri: Uri? = null) {
        viewModelScope.launch {
            _uiState.update { it.copy(isAnalyzingStorage = true) }
            // The pair's first value is the label of the scanned scope and its second the top 10.
            val (scopeLabel, top10) = collector.analyzeStorageTop10(safTreeUri)
            _uiState.update {
                it.copy(
                    isAnalyzingStorage = false,
                    storageScopeLabel = scopeLabel,
                    storageTop10 = top10
                )
            }
        }
    }

    fun ensureInstalledAppsLoaded(force: Boolean = false) {
        // Returns early once a list is loaded unless force is true; an empty result from the
        // collector means the next call loads again.
        if (!force && _uiState.value.installedApps.isNotEmpty()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingApps = true) }
            val apps = collector.loadInstalledApps()
            _uiState.update { it.copy(isLoadingApps = false, installedApps = apps) }
        }
    }

    fun setAppFilter(filter: AppListFilter) {
        _uiState.update { it.copy(appFilter = filter) }
    }

    fun setAppSearchQuery(query: String) {
        _uiState.update { it.copy(appSearchQuery = query) }
    }

    /**
     * Returns null until a refresh has stored a snapshot.
     */
    fun buildExportText(): String? = _uiState.value.snapshot?.let { collector.formatAsReadableReport(it) }
}
