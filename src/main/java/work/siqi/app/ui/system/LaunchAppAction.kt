/*
 * Draws a compact tonal launch button for one installed app. On click it asks the package manager
 * for the app's launch intent and starts it. Every outcome other than a successful start is
 * reported through onShowMessage.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.data.system.InstalledAppInfo

@Composable
internal fun LaunchAppAction(
    context: Context,
    app: InstalledAppInfo,
    rowScope: RowScope,
    onShowMessage: (String) -> Unit,
) {
    Button(
        onClick = {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(app.packageName)
            if (launchIntent != null) {
                // runCatching stops a thrown start failure from escaping the click handler and
                // turns its message into a notice for the user.
                runCatching { context.startActivity(launchIntent) }
                    .onFailure { e -> onShowMessage("启动失败：${e.message}") }
            } else {
                onShowMessage("该应用没有主启动入口")
            }
        },
        modifier = Modifier.height(36.dp),
        contentPadding = PaddingValues(horizontal = 12.dp),
        colors = ButtonDefaults.filledTonalButtonColors(),
    ) {
        Text("启动", style = MaterialTheme.typography.labelSmall)
    }
}
