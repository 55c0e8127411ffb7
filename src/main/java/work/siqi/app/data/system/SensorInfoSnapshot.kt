/*
 * Serializable record holding one sensor's name, vendor, integer type code, power and maximum
 * range.
 */
package work.siqi.app.data.system

import kotlinx.serialization.Serializable

@Serializable
data class SensorInfoSnapshot(
    val name: String,
    val vendor: String,
    val type: Int,
    val powerMa: Float,
    val maxRange: Float
)
