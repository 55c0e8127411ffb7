/*
 * Turns a permission check item into a click handler. The handler picks a settings screen by the
 * item's id, and unknown ids fall back to this app's details page.
 */
package work.siqi.app.ui.system

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.lazy.LazyItemScope
import work.siqi.app.data.system.AppPermissionCheckItem

internal class PermissionAction(
    private val perm: AppPermissionCheckItem,
    private val context: Context,
    private val scope: LazyItemScope,
    private val onShowMessage: (String) -> Unit,
    private val onOpenDev: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        when (perm.id) {
            "usage_stats" -> openUsageAccessSettings(context, onShowMessage)
            "all_files" -> {
                // The all-files access screen is requested only from API 30. Below that, or when
                // startActivity throws inside runCatching, ok stays false.
                val ok =
                    if (Build.VERSION.SDK_INT >= 30) {
                        val intent =
                            Intent(
                                android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.parse("package:${context.packageName}"),
                            )
                        runCatching { context.startActivity(intent) }.isSuccess
                    } else {
                        false
                    }
                // Whenever ok is false, for example on API 29, the tap is routed to this app's
                // details page.
                if (!ok) openAppDetails(context, context.packageName, onShowMessage)
            }
            "battery_opt" -> openBatteryOptSettings(context, onShowMessage)
            "read_logs" -> onOpenDev()
            else -> openAppDetails(context, context.packageName, onShowMessage)
        }
    }
}
