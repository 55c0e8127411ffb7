package work.siqi.app.data.system

import kotlinx.serialization.Serializable

/**
 * 静态系统级快照
 */
@Serializable
data class FullSystemSnapshot(
    val collectedAtMillis: Long,
    val build: BuildInfoSnapshot,
    val memory: MemoryInfoSnapshot,
    val storages: List<StoragePartitionSnapshot>,
    val cpu: CpuInfoSnapshot,
    val battery: BatteryInfoSnapshot,
    val screen: ScreenInfoSnapshot,
    val network: NetworkInfoSnapshot,
    val sensors: List<SensorInfoSnapshot>,
    val installedAppStats: InstalledAppStatsSnapshot,
)
