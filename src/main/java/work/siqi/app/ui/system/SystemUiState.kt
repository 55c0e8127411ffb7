/*
 * Gathers everything the system management screen shows into one immutable value, with its own
 * loading flags for the whole screen, storage analysis and the app list.
 */
package work.siqi.app.ui.system

import work.siqi.app.data.system.AppPermissionCheckItem
import work.siqi.app.data.system.FullSystemSnapshot
import work.siqi.app.data.system.InstalledAppInfo
import work.siqi.app.data.system.MemoryAdviceItem
import work.siqi.app.data.system.StorageTopEntry

/**
 * Defaults describe the state before any data arrives: isLoading is true, snapshot is null, lists
 * are empty, and apps show user apps with no search text.
 */
data class SystemUiState(
    val isLoading: Boolean = true,
    val snapshot: FullSystemSnapshot? = null,
    val hasUsageStatsPermission: Boolean = false,
    val isIgnoringBatteryOpt: Boolean = false,
    val memoryAdvice: List<MemoryAdviceItem> = emptyList(),
    val storageScopeLabel: String = "",
    val storageTop10: List<StorageTopEntry> = emptyList(),
    val isAnalyzingStorage: Boolean = false,
    val installedApps: List<InstalledAppInfo> = emptyList(),
    val appFilter: AppListFilter = AppListFilter.USER,
    val appSearchQuery: String = "",
    val isLoadingApps: Boolean = false,
    val permissions: List<AppPermissionCheckItem> = emptyList()
)
