/*
 * Holds one serializable reading of device RAM in bytes and JVM heap in megabytes.
 */
package work.siqi.app.data.system

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates this class's serializer from its constructor properties.
 */
@Serializable
data class MemoryInfoSnapshot(
    val totalRamBytes: Long,
    val availableRamBytes: Long,
    val usedRamBytes: Long,
    val usedPercent: Int,
    val isLowMemory: Boolean,
    val lowMemoryThresholdBytes: Long,
    val jvmHeapUsedMb: Long,
    val jvmHeapMaxMb: Long,
)
