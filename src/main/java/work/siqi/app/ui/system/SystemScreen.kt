/*
 * The system hub: a "System" tab and a "Logcat" tab. The System tab switches, by a chip row,
 * between the read-only device report built from the last FullSystemSnapshot and the five
 * management sections (memory advice, storage analysis, battery optimization, apps, permissions).
 * All data comes from SystemViewModel; the screen re-reads it whenever it resumes, so grants made
 * in system settings show up on return. Navigation to root, dev and tasks is left to the callers.
 */
package work.siqi.app.ui.system

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.data.system.FullSystemSnapshot
import work.siqi.app.data.system.InstalledAppInfo
import work.siqi.app.ui.dev.LogcatScreen
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiTopBar

/** Sensors listed before the user expands the sensor section. */
private const val COLLAPSED_SENSOR_COUNT = 6

/**
 * 系统监控与管理主屏：System（设备报告 + 管理板块）/ Logcat 双 Tab。
 */
@Composable
fun SystemScreen(
    onOpenRoot: () -> Unit,
    onOpenDev: () -> Unit,
    onOpenTasks: () -> Unit,
    onShowMessage: (String) -> Unit,
    viewModel: SystemViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val mainTab = remember { mutableIntStateOf(0) }
    // null shows the device report; any section shows that management section instead.
    var section by remember { mutableStateOf<SystemManageSection?>(null) }
    var expandSensors by remember { mutableStateOf(false) }

    // Usage access, battery whitelist and permissions are granted in system settings, so every
    // return to the screen reads them again.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshAll()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }

    // The granted tree is kept readable across restarts, then analysed.
    val safTreeLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri: Uri? ->
        if (uri != null) {
            runCatching {
                context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            viewModel.analyzeStorage(uri)
        }
    }

    val onCopy: (String, String) -> Unit = { label, text ->
        AndroidUiHelper.copyToClipboard(context, label, text)
        onShowMessage("已复制：$label")
    }
    val onShareAll: () -> Unit = {
        val report = viewModel.buildExportText()
        if (report == null) {
            onShowMessage("系统信息尚未采集完成")
        } else {
            AndroidUiHelper.sharePlainText(context, "思祈.Work 系统信息报告", report)
        }
    }
    val onCopyAll: () -> Unit = {
        val report = viewModel.buildExportText()
        if (report == null) {
            onShowMessage("系统信息尚未采集完成")
        } else {
            AndroidUiHelper.copyToClipboard(context, "系统信息报告", report)
            onShowMessage("已复制完整系统报告")
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "系统监控与管理",
            subtitle = state.snapshot?.let { "${it.build.brand} ${it.build.model} · Android ${it.build.androidVersion} (API ${it.build.apiLevel})" }
                ?: "正在采集系统信息…",
            actions = {
                IconButton(onClick = { viewModel.refreshAll() }) {
                    Icon(Icons.Outlined.Refresh, contentDescription = "刷新")
                }
            },
        )
        TabRow(selectedTabIndex = mainTab.intValue) {
            SystemScreenTabs(mainTab)
        }

        if (mainTab.intValue == 1) {
            // Back from the embedded log viewer returns to the System tab.
            LogcatScreen(onNavigateBack = { mainTab.intValue = 0 }, onShowMessage = onShowMessage)
            return@Column
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            FilterChip(
                selected = section == null,
                onClick = { section = null },
                label = { Text("设备信息") },
            )
            SystemManageSection.entries.forEach { entry ->
                FilterChip(
                    selected = section == entry,
                    onClick = {
                        section = entry
                        // The app list is loaded on first visit only.
                        if (entry == SystemManageSection.APP_MANAGER) viewModel.ensureInstalledAppsLoaded()
                    },
                    label = { Text(entry.label) },
                )
            }
        }

        val currentSection = section
        if (currentSection == null) {
            val snapshot = state.snapshot
            if (snapshot == null) {
                SiqiLoadingState(message = "正在采集设备、内存、存储、电池与传感器信息…")
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = SystemScreenListContent(
                        snapshot = snapshot,
                        expandSensors = expandSensors,
                        onToggleSensors = { expandSensors = !expandSensors },
                        onShareAll = onShareAll,
                        onCopy = onCopy,
                        onCopyAll = onCopyAll,
                        onOpenRoot = onOpenRoot,
                        onOpenDev = onOpenDev,
                        onOpenTasks = onOpenTasks,
                    ),
                )
            }
        } else {
            val filteredApps = remember(state.installedApps, state.appFilter, state.appSearchQuery) {
                filterApps(state.installedApps, state.appFilter, state.appSearchQuery)
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                when (currentSection) {
                    SystemManageSection.MEMORY_ADVICE -> {
                        if (!state.hasUsageStatsPermission) {
                            item {
                                UsageAccessPanel(
                                    text = "内存清理建议依赖「使用情况访问权限」读取近 24 小时前台时长与应用缓存大小。",
                                    onGrant = { openUsageAccessSettings(context, onShowMessage) },
                                )
                            }
                        } else if (state.memoryAdvice.isEmpty()) {
                            item { SiqiEmptyState("暂无清理建议", "近 24 小时没有驻留过后台的应用。") }
                        } else {
                            item { SiqiSectionHeader("内存与缓存建议（点击进入系统应用详情清理）") }
                            items(count = state.memoryAdvice.size) { index ->
                                MemoryAdviceItemContent(index, state.memoryAdvice, context, onShowMessage)
                            }
                        }
                    }
                    SystemManageSection.STORAGE_ANALYSIS -> {
                        item {
                            StorageAnalysisPanel(
                                isAnalyzing = state.isAnalyzingStorage,
                                onAnalyze = { viewModel.analyzeStorage() },
                                onPickTree = { safTreeLauncher.launch(null) },
                            )
                        }
                        if (state.storageTop10.isNotEmpty()) {
                            item { SiqiSectionHeader(state.storageScopeLabel) }
                            val maxBytes = state.storageTop10.maxOf { it.sizeBytes }
                            items(count = state.storageTop10.size) { index ->
                                StorageItemContent(state.storageTop10, context, onShowMessage, maxBytes)(this, index)
                            }
                        } else if (state.storageScopeLabel.isNotEmpty() && !state.isAnalyzingStorage) {
                            item { SiqiEmptyState(state.storageScopeLabel, "该范围内没有可统计的条目。") }
                        }
                    }
                    SystemManageSection.BATTERY_OPT -> {
                        item {
                            Column(Modifier.padding(16.dp)) {
                                SystemPanelItem(state, context, onShowMessage)
                            }
                        }
                    }
                    SystemManageSection.APP_MANAGER -> {
                        item {
                            AppFilterBar(
                                query = state.appSearchQuery,
                                filter = state.appFilter,
                                onQueryChange = viewModel::setAppSearchQuery,
                                onFilterChange = viewModel::setAppFilter,
                                onReload = { viewModel.ensureInstalledAppsLoaded(force = true) },
                            )
                        }
                        if (state.isLoadingApps) {
                            item { SiqiLoadingState(message = "正在读取已安装应用…") }
                        } else {
                            item { SystemAppCountHeader(filteredApps) }
                            items(
                                count = filteredApps.size,
                                key = AppListKeyInvoker({ it.packageName }, filteredApps),
                                contentType = AppListContentTypeInvoker(AppListNullKey, filteredApps),
                            ) { index ->
                                AppListItemContent(filteredApps, context, onShowMessage)(this, index)
                            }
                        }
                    }
                    SystemManageSection.PERMISSIONS -> {
                        item { AppPermissionsHeader(context, onShowMessage) }
                        items(
                            count = state.permissions.size,
                            key = PermissionKeyInvoker({ it.id }, state.permissions),
                            contentType = PermissionContentTypeInvoker(PermissionNullKey, state.permissions),
                        ) { index ->
                            PermissionItemContent(state.permissions, context, onShowMessage, onOpenDev)(this, index)
                        }
                    }
                }
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }
}

/**
 * The device report as lazy list content: report actions, then one item per section, the storage
 * partitions and sensors one row each (sensors cut to the first few until expanded), and the links
 * to related modules last.
 */
internal fun systemScreenLazyList(
    snapshot: FullSystemSnapshot,
    expandSensors: Boolean,
    onToggleSensors: () -> Unit,
    onShareAll: () -> Unit,
    onCopy: (String, String) -> Unit,
    onCopyAll: () -> Unit,
    onOpenRoot: () -> Unit,
    onOpenDev: () -> Unit,
    onOpenTasks: () -> Unit,
    scope: LazyListScope,
) {
    with(scope) {
        item { SystemInfoTabRowButtons(onShareAll, onCopyAll)(this) }
        item { SystemInfoDeviceRows(snapshot, onCopy)(this) }
        item { SystemInfoMemoryRows(snapshot, onCopy)(this) }
        item { SiqiSectionHeader("存储分区（StatFs）") }
        items(count = snapshot.storages.size) { index ->
            StorageInfoItemContent(snapshot.storages, onCopy)(this, index)
        }
        item { with(SystemInfoProcessorItem(snapshot, onCopy)) { invoke() } }
        item { with(SystemInfoBatteryItem(snapshot, onCopy)) { invoke() } }
        item { with(SystemInfoScreenNetworkItem(snapshot, onCopy)) { invoke() } }
        item { with(SystemInfoAppStatsItem(snapshot, onCopy)) { invoke() } }
        item { SystemInfoSensorsHeader(snapshot, expandSensors, onToggleSensors)(this) }
        val sensors = if (expandSensors) snapshot.sensors else snapshot.sensors.take(COLLAPSED_SENSOR_COUNT)
        items(count = sensors.size) { index ->
            SensorInfoItemContent(sensors, onCopy)(this, index)
        }
        item { SystemInfoRelatedRows(onOpenRoot, onOpenDev, onOpenTasks)(this) }
    }
}

/** Keeps the apps of the chosen kind whose name or package contains the query, ignoring case. */
private fun filterApps(apps: List<InstalledAppInfo>, filter: AppListFilter, query: String): List<InstalledAppInfo> {
    val q = query.trim()
    return apps.filter { app ->
        val kindMatches = when (filter) {
            AppListFilter.USER -> !app.isSystemApp
            AppListFilter.SYSTEM -> app.isSystemApp
            AppListFilter.ALL -> true
        }
        kindMatches && (q.isEmpty() || app.appName.contains(q, ignoreCase = true) || app.packageName.contains(q, ignoreCase = true))
    }
}

@Composable
private fun UsageAccessPanel(text: String, onGrant: () -> Unit) {
    Column(Modifier.padding(16.dp)) {
        SiqiPanel {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text("需要使用情况访问权限", style = MaterialTheme.typography.titleSmall)
                Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Button(onClick = onGrant, modifier = Modifier.fillMaxWidth()) { Text("前往授权") }
            }
        }
    }
}

@Composable
private fun StorageAnalysisPanel(isAnalyzing: Boolean, onAnalyze: () -> Unit, onPickTree: () -> Unit) {
    Column(Modifier.padding(16.dp)) {
        SiqiPanel {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text("存储空间 Top 10 分析", style = MaterialTheme.typography.titleSmall)
                Text(
                    "按可用权限依次尝试：SAF 授权目录 → 全部文件访问 → 应用空间统计 → 本应用私有目录。",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                if (isAnalyzing) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = onAnalyze, enabled = !isAnalyzing, modifier = Modifier.weight(1f)) { Text("开始分析") }
                    OutlinedButton(onClick = onPickTree, enabled = !isAnalyzing, modifier = Modifier.weight(1f)) { Text("选择目录分析") }
                }
            }
        }
    }
}

@Composable
private fun AppFilterBar(
    query: String,
    filter: AppListFilter,
    onQueryChange: (String) -> Unit,
    onFilterChange: (AppListFilter) -> Unit,
    onReload: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("搜索应用名或包名") },
            leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
            singleLine = true,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            AppListFilter.entries.forEach { entry ->
                FilterChip(
                    selected = filter == entry,
                    onClick = { onFilterChange(entry) },
                    label = { Text(entry.label) },
                )
            }
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onReload) {
                Icon(Icons.Outlined.Refresh, contentDescription = "重新加载")
            }
        }
    }
}
