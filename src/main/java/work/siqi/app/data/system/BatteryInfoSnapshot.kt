/*
 * Immutable battery reading that holds level, temperature and voltage as numbers and the other
 * states as text, serializable with kotlinx.serialization.
 */
package work.siqi.app.data.system

import kotlinx.serialization.Serializable

@Serializable
data class BatteryInfoSnapshot(
    val levelPercent: Int,
    val temperatureCelsius: Float,
    val voltageMv: Int,
    val health: String,
    val status: String,
    val plugged: String,
    val technology: String
)
