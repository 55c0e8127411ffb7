/*
 * Renders one installed app in a lazy list. The app at the given index becomes a list row with its
 * name, a two-line package and version description, a system or user status, a details slot and a
 * click action. The details slot holds the app's action buttons. The click action is remembered
 * and rebuilt only when context, app or onShowMessage changes.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.data.system.InstalledAppInfo
import work.siqi.app.ui.theme.SiqiListRow

// Lazy list item for one installed app.
class AppListItemContent(
    private val items: List<InstalledAppInfo>,
    private val context: Context,
    private val onShowMessage: (String) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val app = items[index]

        val title = app.appName
        // Example: packageName "a.b", versionName "1.0" and versionCode 3 give "a.b" on the
        // first line and "版本 1.0 (3) · APK " followed by the formatted size on the second.
        val description =
            "${app.packageName}\n版本 ${app.versionName} (${app.versionCode}) · APK ${AndroidUiHelper.formatByteSize(app.apkSizeBytes)}"
        val status = if (app.isSystemApp) "系统" else "用户"
        // The details slot shows the launch and uninstall buttons that apply to this app.
        val details: @Composable () -> Unit = {
            AppActionRowContent(info = app, context = context, onShowMessage = onShowMessage)
        }
        // The action is rebuilt on any input change; a tap opens the app's system details page.
        val onClick = remember(context, app, onShowMessage) {
            AppDetailsAction(context = context, app = app, onShowMessage = onShowMessage)
        }
        SiqiListRow(
            title = title,
            description = description,
            trailingText = status,
            trailing = details,
            onClick = onClick,
        )
    }
}
