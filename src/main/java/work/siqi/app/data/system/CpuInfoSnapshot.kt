/*
 * Holds one serializable snapshot of CPU identity, core count and MHz frequencies.
 */
package work.siqi.app.data.system

import kotlinx.serialization.Serializable

/**
 * Both frequency fields allow null.
 */
@Serializable
data class CpuInfoSnapshot(
    val coreCount: Int,
    val modelName: String,
    val hardware: String,
    val architecture: String,
    val maxFreqMhz: Int?,
    val currentFreqMhz: Int?,
)
