/*
 * Gathers device diagnostics from Android system services, /proc and /sys files, and the package,
 * usage-stats and storage-stats managers, and turns them into serializable snapshot objects.
 * collectFullSnapshot runs the private collectors one after another on the IO dispatcher and packs
 * their results into one FullSystemSnapshot. formatAsJson and formatAsReadableReport then render
 * that snapshot as pretty JSON or as a sectioned text report. Separate suspend entry points build
 * memory cleanup advice, rank the largest storage entries and list installed apps, while
 * collectAppPermissionsStatus reuses hasUsageStatsPermission and isIgnoringBatteryOptimizations.
 * The only shared state is the injected context, the dispatcher provider and one reusable Json
 * instance, so the public methods need no particular call order.
 */
package work.siqi.app.data.system

import android.Manifest
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.usage.StorageStatsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.os.PowerManager
import android.os.StatFs
import android.os.storage.StorageManager
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.CpuInfoParser
import work.siqi.app.core.tools.ScreenMetricsCalculator

/**
 * Data collector for system-wide diagnostics, memory cleanup suggestions,
 * storage analytics, and permission tracking.
 */
@Singleton
class SystemInfoCollector @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val dispatchers: DispatcherProvider
) {
    /**
     * One Json instance is built once and reused for every export. encodeDefaults writes
     * properties that still hold their default values instead of dropping them, and each nesting
     * level is indented by two spaces.
     */
    private val prettyJson = Json {
        prettyPrint = true
        prettyPrintIndent = "  "
        encodeDefaults = true
    }

    /**
     * Collect all diagnosis insights into a unified, serializable snapshot.
     */
    suspend fun collectFullSnapshot(): FullSystemSnapshot = withContext(dispatchers.io) {
        // The timestamp is evaluated before any collector runs, so it marks the start of
        // collection. The collectors then run sequentially on the IO dispatcher, in the order of
        // the constructor arguments.
        FullSystemSnapshot(
            collectedAtMillis = System.currentTimeMillis(),
            build = collectBuild(),
            memory = collectMemory(),
            storages = collectStorages(),
            cpu = collectCpu(),
            battery = collectBattery(),
            screen = collectScreen(),
            network = collectNetwork(),
            sensors = collectSensors(),
            installedAppStats = collectAppStats()
        )
    }

    private fun collectBuild(): BuildInfoSnapshot {
        // Nullable Build strings fall back to empty strings, so the snapshot never holds null
        // text. androidVersion prefixes the release string, so a release of 14 becomes Android 14.
        return BuildInfoSnapshot(
            model = Build.MODEL ?: "",
            brand = Build.BRAND ?: "",
            manufacturer = Build.MANUFACTURER ?: "",
            device = Build.DEVICE ?: "",
            board = Build.BOARD ?: "",
            hardware = Build.HARDWARE ?: "",
            androidVersion = "Android ${Build.VERSION.RELEASE}",
            apiLevel = Build.VERSION.SDK_INT,
            securityPatch = Build.VERSION.SECURITY_PATCH ?: "",
            supportedAbis = Build.SUPPORTED_ABIS.toList(),
            fingerprint = Build.FINGERPRINT ?: ""
        )
    }

    private fun collectMemory(): MemoryInfoSnapshot {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        // When the service is missing, memInfo keeps the values of a freshly constructed
        // MemoryInfo, and the clamps below keep the percentage within 0 to 100.
        am?.getMemoryInfo(memInfo)

        // totalRam is clamped to at least 1, so the division can never divide by zero, and used
        // memory is never negative. Example: 8,000,000,000 total and 3,000,000,000 available give
        // 5,000,000,000 used, and (5,000,000,000 * 100) / 8,000,000,000 gives 62 after integer
        // truncation.
        val totalRam = memInfo.totalMem.coerceAtLeast(1L)
        val availRam = memInfo.availMem.coerceAtLeast(0L)
        val usedRam = (totalRam - availRam).coerceAtLeast(0L)
        val usedPercent = ((usedRam * 100) / totalRam).toInt().coerceIn(0, 100)

        val rt = Runtime.getRuntime()
        // Heap figures describe only this app's process, not the device. Used heap is allocated
        // minus free, and both values are floored to whole mebibytes, so 15,728,639 bytes reports
        // as 14 MB.
        val jvmUsed = (rt.totalMemory() - rt.freeMemory()) / (1024L * 1024L)
        val jvmMax = rt.maxMemory() / (1024L * 1024L)

        // totalRamBytes stores the raw value reported by the system, while usedPercent was
        // computed from the clamped copy.
        return MemoryInfoSnapshot(
            totalRamBytes = memInfo.totalMem,
            availableRamBytes = availRam,
            usedRamBytes = usedRam,
            usedPercent = usedPercent,
            isLowMemory = memInfo.lowMemory,
            lowMemoryThresholdBytes = memInfo.threshold,
            jvmHeapUsedMb = jvmUsed,
            jvmHeapMaxMb = jvmMax
        )
    }

    private fun collectStorages(): List<StoragePartitionSnapshot> {
        val results = mutableListOf<StoragePartitionSnapshot>()
        // Each pair holds a display label and a directory. The app-specific entry uses the
        // external files directory when one exists and otherwise the internal files directory.
        val dirsToScan = mutableListOf(
            "内部数据分区 (/data)" to Environment.getDataDirectory(),
            "共享外部存储" to Environment.getExternalStorageDirectory(),
            "应用专属存储" to (context.getExternalFilesDir(null) ?: context.filesDir)
        )

        // Paths already seen are skipped, so two entries that resolve to the same absolute path
        // produce one partition row, labelled by the first entry in list order.
        val uniquePaths = mutableSetOf<String>()
        for ((name, directory) in dirsToScan) {
            // Missing directories are skipped rather than reported with zero sizes.
            if (directory == null || !directory.exists()) continue
            val path = directory.absolutePath
            if (path in uniquePaths) continue
            uniquePaths.add(path)

            // Any exception from StatFs or the arithmetic turns into null, and the continue drops
            // that partition. The result may therefore be shorter than the scan list, or empty.
            val snapshot = runCatching {
                val statFs = StatFs(directory.absolutePath)

                // Same clamping as for RAM: a reported total of 0 becomes 1 byte, so the
                // percentage division is defined. Example: 128,000,000,000 total and
                // 90,000,000,000 available give 38,000,000,000 used and 29 percent after
                // truncation.
                val total = statFs.totalBytes.coerceAtLeast(1L)
                val avail = statFs.availableBytes.coerceAtLeast(0L)
                val used = (total - avail).coerceAtLeast(0L)
                val usedPercent = ((used * 100) / total).toInt().coerceIn(0, 100)

                StoragePartitionSnapshot(
                    name = name,
                    mountPath = directory.absolutePath,
                    totalBytes = total,
                    availableBytes = avail,
                    usedBytes = used,
                    usedPercent = usedPercent
                )
            }.getOrNull() ?: continue

            results.add(snapshot)
        }
        return results
    }

    private fun collectCpu(): CpuInfoSnapshot {
        // A read failure yields an empty string, which is still handed to CpuInfoParser. The
        // parsed fields then come from the parser's result for empty input.
        val rawText = runCatching {
            File("/proc/cpuinfo").readText()
        }.getOrDefault("")
        val parsed = CpuInfoParser.parse(rawText)
        // Frequencies come from cpu0 only and are converted from kHz to MHz by integer division,
        // so 2,841,600 kHz becomes 2841 MHz. A missing or unreadable file leaves the field null.
        return CpuInfoSnapshot(
            coreCount = parsed.coreCount,
            modelName = parsed.modelName,
            hardware = parsed.hardware,
            architecture = parsed.architecture,
            maxFreqMhz = readFreqKhz("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")?.let { (it / 1000L).toInt() },
            currentFreqMhz = readFreqKhz("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq")?.let { (it / 1000L).toInt() }
        )
    }

    /**
     * runCatching is inline, so the return null inside the lambda leaves readFreqKhz itself, and
     * an unreadable file yields null without an exception. Text that is not a whole number after
     * trimming the trailing newline also yields null.
     */
    private fun readFreqKhz(path: String): Long? {
        return runCatching {
            val file = File(path).takeIf { it.canRead() } ?: return null
            file.readText().trim().toLongOrNull()
        }.getOrNull()
    }

    private fun collectBattery(): BatteryInfoSnapshot {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing, so nothing needs unregistering. The call can
        // return null, and every read below supplies a default for that case.
        val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val battStatus = context.registerReceiver(null, iFilter)

        val level = battStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        // Level is scaled to 100 with integer division, so level 45 on a scale of 50 gives 90. A
        // missing level or a non-positive scale gives -1, which the report prints unchanged.
        val levelPercent = if (level >= 0 && scale > 0) (level * 100) / scale else -1

        // EXTRA_TEMPERATURE is in tenths of a degree Celsius and is divided by 10 below, so 312
        // becomes 31.2. Without an intent, both temperature and voltage are 0.
        val tempRaw = battStatus?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
        val voltage = battStatus?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 0
        val technology = battStatus?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "未知"

        // Health codes not listed in the when, such as unspecified failure, all map to the same
        // unknown label as a missing intent.
        val healthRaw = battStatus?.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN) ?: 1
        val healthText = when (healthRaw) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "良好"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
            BatteryManager.BATTERY_HEALTH_DEAD -> "老化损坏"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "电压过高"
            BatteryManager.BATTERY_HEALTH_COLD -> "过冷"
            else -> "未知"
        }

        // Only the four listed status codes get their own label. Any other code, including the
        // default for a missing intent, falls to unknown.
        val statusRaw = battStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) ?: 1
        val statusText = when (statusRaw) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "充电中"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "放电中"
            BatteryManager.BATTERY_STATUS_FULL -> "已充满"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "未充电"
            else -> "未知"
        }

        // Any plug value other than AC, USB or wireless, including 0 when unplugged, is reported
        // as running on battery.
        val pluggedRaw = battStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        val pluggedText = when (pluggedRaw) {
            BatteryManager.BATTERY_PLUGGED_AC -> "交流适配器 (AC)"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB 供电"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "无线充电"
            else -> "电池供电"
        }

        return BatteryInfoSnapshot(
            levelPercent = levelPercent,
            temperatureCelsius = tempRaw / 10.0f,
            voltageMv = voltage,
            health = healthText,
            status = statusText,
            plugged = pluggedText,
            technology = technology
        )
    }

    /**
     * Public, so it can also be called on its own outside a full snapshot.
     */
    fun collectScreen(): ScreenInfoSnapshot {
        val dm = context.resources.displayMetrics
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager

        // The refresh rate falls back to 60 Hz at every stage: when no display is found, and when
        // the display lookup or the rate read throws.
        val refreshRate = runCatching {
            val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // A context without a display throws here, so fall back to the window manager
                runCatching { context.display }.getOrNull() ?: windowManager?.defaultDisplay
            } else {
                @Suppress("DEPRECATION")
                windowManager?.defaultDisplay
            }
            display?.refreshRate ?: 60.0f
        }.getOrDefault(60.0f)

        // On Android 11 and later, the size comes from the window manager's current window bounds.
        // Earlier versions, or a missing window manager, use the resource display metrics instead.
        val size = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && windowManager != null) {
            val bounds = windowManager.currentWindowMetrics.bounds
            bounds.width() to bounds.height()
        } else {
            dm.widthPixels to dm.heightPixels
        }

        // Density is floored at 0.5, so the dp division never divides by zero. Width in dp is
        // pixels over density; for example, 1080 / 2.75 gives 392.7 dp.
        val safeDensity = dm.density.coerceAtLeast(0.5f)
        @Suppress("DEPRECATION")
        val safeScaledDensity = dm.scaledDensity.coerceAtLeast(safeDensity)

        // densityBucket is classified from the raw densityDpi, while the dp sizes use the floored
        // density.
        return ScreenInfoSnapshot(
            widthPx = size.first,
            heightPx = size.second,
            widthDp = size.first / safeDensity,
            heightDp = size.second / safeDensity,
            density = safeDensity,
            scaledDensity = safeScaledDensity,
            densityDpi = dm.densityDpi,
            densityBucket = ScreenMetricsCalculator.classifyDensityBucket(dm.densityDpi),
            refreshRateHz = refreshRate,
            xdpi = dm.xdpi,
            ydpi = dm.ydpi
        )
    }

    /**
     * Public, so it can be read separately from a full snapshot. Capabilities and link properties
     * are queried only when an active network exists. With no active network, both are null and
     * the snapshot reports disconnected with no addresses.
     */
    fun collectNetwork(): NetworkInfoSnapshot {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNicheNet = cm?.activeNetwork
        val caps = if (activeNicheNet != null) cm?.getNetworkCapabilities(activeNicheNet) else null
        val linkProps = if (activeNicheNet != null) cm?.getLinkProperties(activeNicheNet) else null

        // The first matching transport in this order wins, so a network carrying several
        // transports is labelled by the one listed first here.
        val transport = when {
            caps == null -> "未连接"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "移动蜂窝网络"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "以太网"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "蓝牙共享"
            else -> "其他网络"
        }

        // Addresses are rendered with hostAddress. Entries without an address are dropped and
        // duplicates removed, keeping first-seen order, and a missing list becomes empty.
        val ips = linkProps?.linkAddresses?.mapNotNull { it.address?.hostAddress }?.distinct().orEmpty()
        val dns = linkProps?.dnsServers?.mapNotNull { it.hostAddress }?.distinct().orEmpty()

        return NetworkInfoSnapshot(
            isConnected = caps != null,
            transportType = transport,
            isMetered = cm?.isActiveNetworkMetered ?: false,
            ipAddresses = ips,
            dnsServers = dns,
            downstreamKbps = caps?.linkDownstreamBandwidthKbps ?: 0
        )
    }

    private fun collectSensors(): List<SensorInfoSnapshot> {
        // A missing sensor service gives an empty list instead of failing the snapshot.
        val sm = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return emptyList()
        val sensors = sm.getSensorList(Sensor.TYPE_ALL)
        // The lambda parameter named snapshot is a Sensor. Results are ordered by type id, and
        // sortedBy is stable, so sensors of the same type keep the order the manager returned.
        return sensors.map { snapshot ->
            SensorInfoSnapshot(
                name = snapshot.name ?: "",
                vendor = snapshot.vendor ?: "",
                type = snapshot.type,
                powerMa = snapshot.power,
                maxRange = snapshot.maximumRange
            )
        }.sortedBy { it.type }
    }

    private fun collectAppStats(): InstalledAppStatsSnapshot {
        val pm = context.packageManager
        // An app counts as system when FLAG_SYSTEM is set, and user apps are the remainder, so
        // userCount plus systemCount always equals totalCount. If the query throws, all three
        // counts are 0.
        val flags = PackageManager.GET_META_DATA
        val apps = runCatching {
            @Suppress("DEPRECATION")
            pm.getInstalledApplications(flags)
        }.getOrDefault(emptyList())

        val systemApps = apps.count { (it.flags and ApplicationInfo.FLAG_SYSTEM) != 0 }
        return InstalledAppStatsSnapshot(
            totalCount = apps.size,
            userCount = apps.size - systemApps,
            systemCount = systemApps
        )
    }

    /**
     * Checks if PACKAGE_USAGE_STATS special access is active for this package.
     */
    fun hasUsageStatsPermission(): Boolean {
        // Without the AppOpsManager service, the check reports false.
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
        // Android 10 and later use unsafeCheckOpNoThrow, older versions the deprecated
        // checkOpNoThrow. Both return the op mode for this uid and package without throwing.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                context.packageName
            )
        } else {
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                context.packageName
            )
        }
        // Only MODE_ALLOWED counts as granted; every other mode returns false.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    fun isIgnoringBatteryOptimizations(): Boolean {
        // Returns false when PowerManager is unavailable; otherwise reports whether this package
        // is exempt from battery optimizations.
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Scans for background apps and returns memory cleanup suggestion records.
     */
    suspend fun collectMemoryCleanupAdvice(): List<MemoryAdviceItem> = withContext(dispatchers.io) {
        // Without usage access or the usage stats service, no advice is produced, and the result
        // is an empty list rather than an error.
        if (!hasUsageStatsPermission()) return@withContext emptyList()
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager ?: return@withContext emptyList()
        // Storage stats are optional: when this service is missing, cache and data sizes stay 0
        // for every item.
        val ssm = context.getSystemService(Context.STORAGE_STATS_SERVICE) as? StorageStatsManager
        val pm = context.packageManager

        val endTime = System.currentTimeMillis()
        // The window covers the last 24 hours, which is 86,400,000 ms, ending now.
        val startTime = endTime - 24L * 60L * 60L * 1000L // Last 24 hours

        // INTERVAL_DAILY returns daily buckets, so one package can appear in several entries when
        // the window spans two days. A null result is treated as empty.
        val allUsageStats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime) ?: emptyList()
        // This app itself is excluded. A package is kept if it had any foreground time or was last
        // used inside the window.
        val activeStats = allUsageStats.filter {
            it.packageName != context.packageName && (it.totalTimeInForeground > 0L || it.lastTimeUsed > startTime)
        }

        // Entries for the same package are merged by summing foreground times and keeping the
        // latest last-used time. maxOf cannot fail here, because every group has at least one
        // entry.
        val byPackage = activeStats.groupBy { it.packageName }.map { (pkg, statsList) ->
            val foreground = statsList.sumOf { it.totalTimeInForeground }
            val lastUsed = statsList.maxOf { it.lastTimeUsed }
            Triple(pkg, foreground, lastUsed)
        }

        val suggestions = byPackage.mapNotNull { (pkg, foreground, lastUsed) ->
            val appInfo = runCatching { pm.getApplicationInfo(pkg, 0) }.getOrNull() ?: return@mapNotNull null
            val name = runCatching { pm.getApplicationLabel(appInfo).toString() }.getOrDefault(pkg)

            var cacheBytes = 0L
            var dataBytes = 0L
            if (ssm != null) {
                // Stats are queried for the default storage volume and the current user. Any
                // failure leaves both sizes at 0 instead of skipping the app.
                runCatching {
                    val storageStats = ssm.queryStatsForPackage(
                        StorageManager.UUID_DEFAULT,
                        pkg,
                        Process.myUserHandle()
                    )
                    cacheBytes = storageStats.cacheBytes
                    dataBytes = storageStats.dataBytes
                }
            }

            // The first matching rule wins, so a large cache outranks heavy use. Thresholds are 50
            // MiB (52,428,800 bytes) of cache and 30 minutes (1,800,000 ms) in the foreground. An
            // app with 10 MiB of cache and 45 minutes of use gets the high-use text.
            val summary = when {
                cacheBytes >= 50L * 1024L * 1024L -> "缓存较大（${AndroidUiHelper.formatByteSize(cacheBytes)}），建议进入系统应用详情手动清理缓存"
                foreground >= 30L * 60L * 1000L -> "近 24 小时高频使用，建议保留后台状态或按需清理缓存"
                else -> "近期已驻留过后台，如需释放空间可进入系统设置清理缓存（不强杀进程）"
            }

            // foregroundMinutes24h truncates, so 89,999 ms reports as 1 minute. Afterwards,
            // items are ordered by cache size and then by recency, and at most 25 are returned.
            MemoryAdviceItem(
                packageName = pkg,
                appName = name,
                lastUsedMillis = lastUsed,
                foregroundMinutes24h = (foreground / 60_000L),
                cacheBytes = cacheBytes,
                appDataBytes = dataBytes,
                adviceText = summary
            )
        }

        // Largest cache first, then most recently used
        suggestions.sortedWith(ThenByLastUsedComparator(CacheBytesDescendingComparator()))
            .take(25)
    }

    /**
     * Finds the 10 largest entries under the given SAF tree, or under shared storage when no tree is given.
     * The scan itself, with its fallbacks, is in AnalyzeStorageTop10.kt; it runs on the IO dispatcher.
     */
    suspend fun analyzeStorageTop10(safTreeUri: Uri? = null): Pair<String, List<StorageTopEntry>> = withContext(dispatchers.io) {
        analyzeStorageTop10Body(safTreeUri)
    }

    /**
     * Returns the total size and file count below [file], descending at most [maxDepth] levels
     * and visiting at most 400 children per directory.
     */
    internal fun computeLocalDirSize(file: File, maxDepth: Int): Pair<Long, Int> {
        // The order of checks matters. A missing path counts nothing, and a file counts its length
        // even at depth 0. Only a directory reached with no depth left counts as one item of size
        // 0.
        if (!file.exists()) return 0L to 0
        if (file.isFile) return file.length() to 1
        if (maxDepth <= 0) return 0L to 1

        // An unreadable directory returns zero size and zero items.
        val children = file.listFiles() ?: return 0L to 0

        var totalSize = 0L
        var totalCount = 0
        var scans = 0
        for (child in children) {
            // The pre-increment makes the 401st child break the loop, so at most 400 children per
            // directory are measured, in listing order. Example: a top-level folder called with
            // depth 3 sums files up to three levels below it, and counts each directory found
            // three levels below as one item of size 0.
            if (++scans > 400) break
            val (size, count) = computeLocalDirSize(child, maxDepth - 1)
            totalSize += size
            totalCount += count
        }
        return totalSize to totalCount
    }

    /**
     * Returns the total size and file count below [doc], descending at most [maxDepth] levels
     * and visiting at most 200 children per directory.
     */
    internal fun computeDocumentSize(doc: DocumentFile, maxDepth: Int): Pair<Long, Int> {
        // Same scheme as computeLocalDirSize, but with a 200-child cap. Anything that is not a
        // directory is measured with length as one item.
        if (!doc.exists()) return 0L to 0
        if (!doc.isDirectory) return doc.length() to 1
        if (maxDepth <= 0) return 0L to 1

        // The array from DocumentFile.listFiles is used without a null check.
        val children = doc.listFiles()
        var totalSize = 0L
        var totalCount = 0
        var scans = 0
        for (child in children) {
            if (++scans > 200) break
            val (size, count) = computeDocumentSize(child, maxDepth - 1)
            totalSize += size
            totalCount += count
        }
        return totalSize to totalCount
    }

    /**
     * Loads installed packages with label, version and install size.
     */
    suspend fun loadInstalledApps(): List<InstalledAppInfo> = withContext(dispatchers.io) {
        // Flags of 0 ask for basic package info only. Android 13 and later need the
        // PackageInfoFlags overload, older versions the int overload, and any failure yields an
        // empty list.
        val pm = context.packageManager
        val flags = 0
        val apps = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(flags.toLong()))
            } else {
                @Suppress("DEPRECATION")
                pm.getInstalledPackages(flags)
            }
        }.getOrDefault(emptyList())

        // Results are sorted by lowercase label in the default locale, so the ordering ignores
        // letter case.
        apps.mapNotNull { packageInfo ->
            val appInfo = packageInfo.applicationInfo ?: return@mapNotNull null
            val label = runCatching { pm.getApplicationLabel(appInfo).toString() }.getOrDefault(packageInfo.packageName)
            // apkSizeBytes is the length of the single file at sourceDir, or 0 when it cannot
            // be read; no other files are added.
            val size = runCatching { File(appInfo.sourceDir).length() }.getOrDefault(0L)
            val isSystem = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            // True when the package manager returns a launch intent for the package.
            val hasLaunch = pm.getLaunchIntentForPackage(packageInfo.packageName) != null

            InstalledAppInfo(
                packageName = packageInfo.packageName,
                appName = label,
                versionName = packageInfo.versionName ?: "未知",
                versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Android 9 and later expose the 64-bit longVersionCode; older versions widen
                    // the int versionCode.
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toLong()
                },
                apkSizeBytes = size,
                isSystemApp = isSystem,
                isLaunchable = hasLaunch
            )
        }.sortedBy { it.appName.lowercase(Locale.getDefault()) }
    }

    private fun checkRuntime(perm: String): Boolean {
        // Returns true only when ContextCompat reports PERMISSION_GRANTED for this context.
        return ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns the grant state of the permissions the app relies on.
     */
    fun collectAppPermissionsStatus(): List<AppPermissionCheckItem> {
        // Items are appended in a fixed order: notifications, camera, media, all files, usage
        // stats, battery, logs. Each item has a fixed id, and statusLabel always follows granted.
        val items = mutableListOf<AppPermissionCheckItem>()

        // 1. Notifications
        val notifyAllowed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Before Android 13, notifications need no runtime grant, so the item is reported as
            // granted.
            checkRuntime(Manifest.permission.POST_NOTIFICATIONS)
        } else true
        items += AppPermissionCheckItem(
            id = "notifications",
            title = "通知权限（POST_NOTIFICATIONS）",
            description = "用于计时器/番茄钟到时提醒、剪贴板监听常驻提示与后台任务状态",
            granted = notifyAllowed,
            statusLabel = if (notifyAllowed) "已授权" else "未授权",
            actionHint = "系统应用设置"
        )

        // 2. Camera
        val camAllowed = checkRuntime(Manifest.permission.CAMERA)
        items += AppPermissionCheckItem(
            id = "camera",
            title = "相机权限（CAMERA）",
            description = "用于二维码离线相机扫码识别",
            granted = camAllowed,
            statusLabel = if (camAllowed) "已授权" else "未授权",
            actionHint = "系统应用设置"
        )

        // 3. Media Store / Gallery / Files
        val mediaAllowed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Any one of the granular media permissions is enough, and on API 34 and later,
            // partial selected-media access also counts. Older versions check
            // READ_EXTERNAL_STORAGE instead.
            checkRuntime(Manifest.permission.READ_MEDIA_IMAGES) ||
            checkRuntime(Manifest.permission.READ_MEDIA_VIDEO) ||
            checkRuntime(Manifest.permission.READ_MEDIA_AUDIO) ||
            (Build.VERSION.SDK_INT >= 34 && checkRuntime(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))
        } else {
            checkRuntime(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        items += AppPermissionCheckItem(
            id = "media",
            title = "媒体库读取权限（MediaStore）",
            description = "用于文件管理中心按图片/视频/音频分类浏览系统媒体",
            granted = mediaAllowed,
            statusLabel = if (mediaAllowed) "已授权" else "未授权",
            actionHint = "系统应用设置"
        )

        // 4. All Files Access (Manage External Storage - API 30+)
        val allFilesAllowed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later, this reflects the special all-files access; earlier
            // versions check READ_EXTERNAL_STORAGE.
            Environment.isExternalStorageManager()
        } else {
            checkRuntime(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        items += AppPermissionCheckItem(
            id = "all_files",
            title = "所有文件访问权限（MANAGE_EXTERNAL_STORAGE）",
            description = "用于直接浏览内部存储根目录与全盘 Top 10 存储分析（可选，未授权可降级 SAF）",
            granted = allFilesAllowed,
            statusLabel = if (allFilesAllowed) "已授权" else "未授权（可选）",
            actionHint = "所有文件管理页"
        )

        // 5. Usage Stats Access (Special Access)
        val usageAllowed = hasUsageStatsPermission()
        // Uses the same AppOps check as the cleanup advice, so this item is granted exactly when
        // collectMemoryCleanupAdvice passes its first check.
        items += AppPermissionCheckItem(
            id = "usage_stats",
            title = "使用情况访问权限（PACKAGE_USAGE_STATS）",
            description = "用于运行内存缓存清理建议与 StorageStatsManager 应用空间统计",
            granted = usageAllowed,
            statusLabel = if (usageAllowed) "已授权" else "未授权（可选）",
            actionHint = "使用情况访问页"
        )

        // 6. Battery Optimization / Whitelist
        val batteryIgnored = isIgnoringBatteryOptimizations()
        // Granted here means the package is exempt from battery optimizations.
        items += AppPermissionCheckItem(
            id = "battery_opt",
            title = "电池优化白名单",
            description = "减少番茄钟/剪贴板监听前台服务在息屏时被系统省电策略中断",
            granted = batteryIgnored,
            statusLabel = if (batteryIgnored) "已加入白名单" else "受系统优化",
            actionHint = "电池优化设置"
        )

        // 7. Read Logs (ADB shell / Root privileged)
        val logsAllowed = checkRuntime(Manifest.permission.READ_LOGS)
        // READ_LOGS is checked like any runtime permission; the status text tells the user the
        // grant comes from adb or root.
        items += AppPermissionCheckItem(
            id = "read_logs",
            title = "全局日志读取（READ_LOGS）",
            description = "读取其他进程系统 Logcat 需经 adb shell pm grant 或 Root 授权（本应用自身日志免此权限）",
            granted = logsAllowed,
            statusLabel = if (logsAllowed) "已授权" else "需 adb/Root 授权",
            actionHint = "开发者工具 Logcat"
        )

        return items
    }

    /**
     * Generates formatted JSON output.
     */
    fun formatAsJson(snapshot: FullSystemSnapshot): String {
        // Encodes with the shared pretty printer and FullSystemSnapshot's generated serializer.
        return prettyJson.encodeToString(FullSystemSnapshot.serializer(), snapshot)
    }

    /**
     * Generates a human-readable diagnosis report.
     */
    fun formatAsReadableReport(snapshot: FullSystemSnapshot): String = buildString {
        // Sections follow the order of the snapshot fields. Each section opens with a bracketed
        // heading and ends with a blank line, except the last.
        appendLine("=== 思祈.Work 设备与系统诊断报告 ===")
        val formattedTime = AndroidUiHelper.formatTimestamp(snapshot.collectedAtMillis)
        appendLine("采集时间：$formattedTime")
        appendLine()

        appendLine("[设备与系统 Build]")
        appendLine("品牌/型号：${snapshot.build.brand} / ${snapshot.build.manufacturer} ${snapshot.build.model} (${snapshot.build.device})")
        appendLine("系统版本：${snapshot.build.androidVersion} (API ${snapshot.build.apiLevel}) · 安全补丁 ${snapshot.build.securityPatch}")
        appendLine("主板/硬件：${snapshot.build.board} / ${snapshot.build.hardware}")
        appendLine("ABI 架构：${snapshot.build.supportedAbis.joinToString(", ")}")
        appendLine("系统指纹：${snapshot.build.fingerprint}")
        appendLine()

        appendLine("[运行内存 RAM]")
        appendLine("已用 / 总计：${AndroidUiHelper.formatByteSize(snapshot.memory.usedRamBytes)} / ${AndroidUiHelper.formatByteSize(snapshot.memory.totalRamBytes)} (${snapshot.memory.usedPercent}%)")
        appendLine("当前可用：${AndroidUiHelper.formatByteSize(snapshot.memory.availableRamBytes)} · 低内存警告：${if (snapshot.memory.isLowMemory) "是" else "否"}")
        appendLine("应用 JVM 堆：${snapshot.memory.jvmHeapUsedMb} MB / ${snapshot.memory.jvmHeapMaxMb} MB")
        appendLine()

        appendLine("[存储分区 StatFs]")
        for (partition in snapshot.storages) {
            appendLine("${partition.name} (${partition.mountPath})：已用 ${AndroidUiHelper.formatByteSize(partition.usedBytes)} / ${AndroidUiHelper.formatByteSize(partition.totalBytes)} (${partition.usedPercent}%)，可用 ${AndroidUiHelper.formatByteSize(partition.availableBytes)}")
        }
        appendLine()

        appendLine("[CPU 处理器]")
        appendLine("核心数：${snapshot.cpu.coreCount} 核 · 型号：${snapshot.cpu.modelName} · 架构：${snapshot.cpu.architecture}")
        // The frequency line is printed only when at least one frequency is known; a missing value
        // shows as --.
        if (snapshot.cpu.maxFreqMhz != null || snapshot.cpu.currentFreqMhz != null) {
            val cur = snapshot.cpu.currentFreqMhz ?: "--"
            val max = snapshot.cpu.maxFreqMhz ?: "--"
            appendLine("频率：当前 $cur MHz / 最大 $max MHz")
        }
        appendLine()

        appendLine("[电池状态]")
        appendLine("电量：${snapshot.battery.levelPercent}% · 状态：${snapshot.battery.status} (${snapshot.battery.plugged})")
        // Locale.US forces a dot as the decimal separator with one decimal place, so 31.2 never
        // prints as 31,2 in comma locales.
        val tempStr = String.format(Locale.US, "%.1f", snapshot.battery.temperatureCelsius)
        appendLine("温度：$tempStr °C · 电压：${snapshot.battery.voltageMv} mV · 健康：${snapshot.battery.health} · 材质：${snapshot.battery.technology}")
        appendLine()

        appendLine("[屏幕参数]")
        // dp sizes are truncated with toInt, so 392.7 prints as 392.
        appendLine("分辨率：${snapshot.screen.widthPx} × ${snapshot.screen.heightPx} px (${snapshot.screen.widthDp.toInt()} × ${snapshot.screen.heightDp.toInt()} dp)")
        val dRate = String.format(Locale.US, "%.1f", snapshot.screen.refreshRateHz)
        appendLine("密度：${snapshot.screen.densityDpi} dpi (${snapshot.screen.densityBucket}, density=${snapshot.screen.density}) · 刷新率：$dRate Hz")
        appendLine()

        appendLine("[网络信息]")
        appendLine("类型：${snapshot.network.transportType} · 计费网络：${if (snapshot.network.isMetered) "是" else "否"}")
        val ipJoined = snapshot.network.ipAddresses.joinToString(", ")
        // Empty address lists print a placeholder instead of a blank value.
        appendLine("IP 地址：${ipJoined.ifEmpty { "无" }}")
        val dnsJoined = snapshot.network.dnsServers.joinToString(", ")
        appendLine("DNS：${dnsJoined.ifEmpty { "无" }}")
        appendLine()

        appendLine("[应用统计与传感器]")
        appendLine("已装应用：总计 ${snapshot.installedAppStats.totalCount}（用户 ${snapshot.installedAppStats.userCount} / 系统 ${snapshot.installedAppStats.systemCount}）")
        // Sensors print one per line, in the type order set by collectSensors.
        appendLine("传感器总数：${snapshot.sensors.size}")
        for (sensor in snapshot.sensors) {
            appendLine("  - ${sensor.name} (${sensor.vendor})")
        }
    }
}
