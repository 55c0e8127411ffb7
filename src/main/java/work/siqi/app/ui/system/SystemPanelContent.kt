/*
 * Renders the battery-optimization section: a title row with a status tag, an explanatory
 * paragraph, and two buttons that hand off to system settings. The tag text and the paragraph both
 * switch on the single flag state.isIgnoringBatteryOpt, so they always agree. Both buttons pass
 * onShowMessage along, so the helpers they call can report back to the caller.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.ui.theme.SiqiStatusTag

@Composable
internal fun SystemPanelContent(state: SystemUiState, context: Context, onShowMessage: (String) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("电池优化白名单状态", style = MaterialTheme.typography.titleSmall)
            // The tag shows the whitelisted label when the flag is true and the
            // restricted-by-system-optimization label when it is false.
            SiqiStatusTag(
                text = if (state.isIgnoringBatteryOpt) "已加入白名单" else "受系统优化限制",
            )
        }

        Text(
            text = if (state.isIgnoringBatteryOpt) {
                "思祈.Work 当前已被系统排除在电池优化之外，番茄钟倒计时、剪贴板监听前台服务及大文件后台任务在息屏时更稳定。"
            } else {
                "国产 ROM（如 ColorOS / HyperOS / OriginOS）默认会对后台服务进行激进省电冻结。建议将思祈.Work 加入系统「忽略电池优化」白名单，避免倒计时或后台文件传输中断。"
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Button(
            onClick = { openBatteryOptSettings(context, onShowMessage) },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("引导前往系统电池优化设置") }

        // This secondary action targets the app's own details page, using context.packageName as
        // the package to open.
        OutlinedButton(
            onClick = { openAppDetails(context, context.packageName, onShowMessage) },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("进入系统应用详情手动调整") }
    }
}
