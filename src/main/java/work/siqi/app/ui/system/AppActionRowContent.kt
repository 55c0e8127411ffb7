/*
 * Renders one installed app's action buttons in a row, spaced 4 dp apart and top-aligned, showing
 * only the actions that apply to that app.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import work.siqi.app.data.system.InstalledAppInfo

@Composable
internal fun AppActionRowContent(
    info: InstalledAppInfo,
    context: Context,
    onShowMessage: (String) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The launch button appears only when isLaunchable is true.
        if (info.isLaunchable) {
            LaunchAppAction(context, info, this, onShowMessage)
        }
        // Uninstall is offered only for non-system apps other than this app itself, so this
        // package's own row never shows it.
        if (!info.isSystemApp && info.packageName != context.packageName) {
            UninstallAppAction(info, this, context, onShowMessage)
        }
    }
}
