/*
 * Opens the system settings pages the system screen links to: one app's details page, the battery
 * optimization list and the usage access list. Each start carries FLAG_ACTIVITY_NEW_TASK, and a
 * failed start is reported through onShowMessage instead of being thrown.
 */
package work.siqi.app.ui.system

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** 打开指定包名的系统「应用详情」页（清理缓存、权限、电池等均在此调整）。 */
internal fun openAppDetails(context: Context, packageName: String, onShowMessage: (String) -> Unit) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { context.startActivity(intent) }
        .onFailure { e -> onShowMessage("无法打开应用详情：${e.message}") }
}

/** 打开系统「忽略电池优化」列表；部分 ROM 不提供该页面时退回本应用详情页。 */
internal fun openBatteryOptSettings(context: Context, onShowMessage: (String) -> Unit) {
    val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { context.startActivity(intent) }
        .onFailure { openAppDetails(context, context.packageName, onShowMessage) }
}

/** 打开系统「使用情况访问权限」列表，授权后内存建议与应用空间分析才可用。 */
internal fun openUsageAccessSettings(context: Context, onShowMessage: (String) -> Unit) {
    val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { context.startActivity(intent) }
        .onFailure { openAppDetails(context, context.packageName, onShowMessage) }
}
