/*
 * Shows a permission-boundary card whose tag and explanation depend on whether root was detected,
 * plus a button that opens system developer options. The isRooted flag from state picks both
 * texts. The button's remembered handler uses onShowMessage only when no settings screen could be
 * launched.
 */
package work.siqi.app.ui.dev

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.ui.theme.SiqiStatusTag

@Composable
internal fun AdbWifiPermissionGuide(
    context: Context,
    onShowMessage: (String) -> Unit,
    state: State<AdbWifiUiState>
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("权限边界说明", style = MaterialTheme.typography.titleSmall)
            // The tag switches between the rooted and not-rooted labels on the same isRooted flag
            // as the text below.
            SiqiStatusTag(if (state.value.isRooted) "已检出 Root" else "无 Root · 受限")
        }
        // Both branches are static guidance, and nothing here changes any system setting.
        Text(
            if (state.value.isRooted) "检测到设备具备 su 环境，但为保证安全，本页面默认采用只读检测与系统设置引导，不自动修改 system property。"
            else "当前设备未 Root，普通应用受 SELinux 与系统权限隔离限制，无法在应用内直接执行 setprop service.adb.tcp.port 5555 启停 adbd。请按下方步骤通过系统「开发者选项 → 无线调试」完成免 Root 配对连接。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Opens developer options, falling back to the device info page
        val onClick = remember(context, onShowMessage) {
            {
                // The handler tries development settings first. If startActivity throws, for
                // example when no activity handles the action, it falls back to the device info
                // page. Only when both attempts fail is the user asked to navigate manually.
                runCatching {
                    // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
                    // starting an activity from a non-Activity context without it throws.
                    context.startActivity(Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }.onFailure {
                    runCatching {
                        context.startActivity(Intent("android.settings.DEVICE_INFO_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }.onFailure {
                        onShowMessage("无法直接跳转开发者选项，请在系统设置中手动进入")
                    }
                }
                // Ending with Unit makes the lambda's type () -> Unit, matching Button's onClick,
                // instead of returning the Result from runCatching.
                Unit
            }
        }
        Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
            Text("前往开发者选项")
        }
    }
}
