/*
 * Draws a compact outlined uninstall button for one app. Clicking it hands a delete request for
 * that package to the system, which shows its own uninstall confirmation. If the request cannot be
 * started, the failure is reported through onShowMessage.
 */
package work.siqi.app.ui.system

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.data.system.InstalledAppInfo

@Composable
internal fun UninstallAppAction(
    app: InstalledAppInfo,
    rowScope: RowScope,
    context: Context,
    onShowMessage: (String) -> Unit,
) {
    OutlinedButton(
        onClick = {
            val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:${app.packageName}")).apply {
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an
                // Activity, such as an application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            runCatching { context.startActivity(intent) }
                .onFailure { e -> onShowMessage("无法调起系统卸载：${e.message}") }
        },
        modifier = Modifier.height(36.dp),
        contentPadding = PaddingValues(horizontal = 12.dp),
    ) {
        Text("卸载", style = MaterialTheme.typography.labelSmall)
    }
}
