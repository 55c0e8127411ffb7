/*
 * Draws the section that links to the root check, developer tools and background task screens. It
 * ends with bottom spacing. Each row only fires its own callback, so navigation is left to whoever
 * supplies onOpenRoot, onOpenDev and onOpenTasks.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiSectionHeader

internal class SystemInfoRelatedRows(
    private val onOpenRoot: () -> Unit,
    private val onOpenDev: () -> Unit,
    private val onOpenTasks: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The header comes first in the same item, so it scrolls together with its three rows.
        SiqiSectionHeader(title = "关联系统与工程模块")
        SiqiListRow(
            title = "Root 环境只读检测",
            subtitle = "查看 su 路径检查结果与构建安全标记",
            icon = Icons.Outlined.AdminPanelSettings,
            showChevron = true,
            onClick = onOpenRoot,
        )
        // The trailing count is fixed text, and nothing here counts the tools named in the
        // subtitle.
        SiqiListRow(
            title = "开发者工具箱（P4 完整版）",
            subtitle = "Logcat、设备 JSON 导出、HTTP 请求测试器、正则、颜色、dp/px、ADB over WiFi",
            icon = Icons.Outlined.Code,
            trailingText = "8 项工具",
            showChevron = true,
            onClick = onOpenDev,
        )
        // Last row of the section: no divider below it
        SiqiListRow(
            title = "后台任务队列（WorkManager）",
            subtitle = "查看同步任务与大文件后台操作记录",
            icon = Icons.Outlined.TaskAlt,
            showChevron = true,
            showDivider = false,
            onClick = onOpenTasks,
        )
        // Leaves 24 dp of space below this section, so its last row does not meet the screen edge
        // or whatever follows.
        Spacer(modifier = Modifier.height(24.dp))
    }
}
