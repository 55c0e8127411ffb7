/*
 * Serializable record of the device identity and OS build, read from android.os.Build.
 */
package work.siqi.app.data.system

import kotlinx.serialization.Serializable

@Serializable
data class BuildInfoSnapshot(
    val model: String,
    val brand: String,
    val manufacturer: String,
    val device: String,
    val board: String,
    val hardware: String,
    val androidVersion: String,
    val apiLevel: Int,
    val securityPatch: String,
    val supportedAbis: List<String>,
    val fingerprint: String,
)
