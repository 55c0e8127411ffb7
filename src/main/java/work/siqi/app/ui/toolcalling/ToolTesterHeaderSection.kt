/*
 * Describes the selected tool at the top of the tester: display name with a risk tag, the call
 * name, description, permission declaration and one line per declared parameter.
 */
package work.siqi.app.ui.toolcalling

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import work.siqi.app.core.toolcalling.ToolSpec
import work.siqi.app.ui.theme.SiqiStatusTag

@Composable
internal fun ToolTesterHeaderSection(selected: ToolSpec) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(selected.displayName, style = MaterialTheme.typography.titleSmall)
            // High-risk tools are the ones the view model parks for confirmation before running.
            if (selected.requiresConfirmation) {
                SiqiStatusTag(
                    text = "高危 · 需确认",
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                )
            } else {
                SiqiStatusTag("可直接执行")
            }
        }
        Text(
            text = selected.name,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
        )
        Text(selected.description, style = MaterialTheme.typography.bodySmall)
        Text(
            text = "权限声明：${selected.permissionDeclaration}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        if (selected.parameters.isEmpty()) {
            Text(
                text = "参数：无",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        } else {
            // For example "• expression（字符串，必填）：要计算的表达式".
            selected.parameters.forEach { parameter ->
                Text(
                    text = "• ${parameter.name}（${parameter.type.displayName}，" +
                        "${if (parameter.required) "必填" else "可选"}）：${parameter.description}",
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
                )
            }
        }
    }
}
