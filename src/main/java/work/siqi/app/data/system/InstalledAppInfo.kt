/*
 * Immutable per-app record: package, label, version, APK size in bytes, and system and launchable
 * flags.
 */
package work.siqi.app.data.system

data class InstalledAppInfo(
    val packageName: String,
    val appName: String,
    val versionName: String,
    val versionCode: Long,
    val apkSizeBytes: Long,
    val isSystemApp: Boolean,
    val isLaunchable: Boolean,
)
