/*
 * Renders one installed app's action buttons in a row, spaced 4 dp apart and top-aligned, showing
 * only the actions that apply to that app.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import work.siqi.app.data.system.InstalledAppInfo

@Composable
private fun AppActionRowContent(
    info: InstalledAppInfo,
    context: Context,
    onShowMessage: (String) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Open appears only when isLaunchable is true. Its click handler is remembered, so it is
        // rebuilt only when context, info or the callback change.
        if (info.isLaunchable) {
            OutlinedButton(
                onClick = remember(context, info, onShowMessage) { LaunchAppAction(context, info, this, onShowMessage) },
            ) { Text("打开") }
        }
        // Uninstall is offered only for non-system apps other than this app itself, so this
        // package's own row never shows it.
        if (!info.isSystemApp && info.packageName != context.packageName) {
            OutlinedButton(
                onClick = remember(info, context, onShowMessage) { UninstallAppAction(info, this, context, onShowMessage) },
            ) { Text("卸载") }
        }
    }
}
