/*
 * Draws the core-module shortcut section of the home list: a header, then three clickable rows for
 * providers, projects and background tasks. Each row's subtitle puts in a count read from
 * state.value during composition, so a new HomeUiState redraws the counts. A tap goes straight to
 * the matching callback with no added logic.
 */
package work.siqi.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudQueue
import androidx.compose.material.icons.outlined.FolderSpecial
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiSectionHeader

internal data class HomeScreenShortcuts(
    private val onOpenProviders: () -> Unit,
    private val onOpenProjects: () -> Unit,
    private val onOpenTasks: () -> Unit,
    private val state: State<HomeUiState>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SiqiSectionHeader("核心模块入口")
        // The three rows always appear in this order. All of them show a chevron, and only the
        // last turns off its divider.
        SiqiListRow(
            title = "供应商与模型管理",
            subtitle = "已加密配置 ${state.value.configuredProviderCount} 个云端供应商 · 支持 15s 连接测试与模型刷新",
            icon = Icons.Outlined.CloudQueue,
            showChevron = true,
            onClick = onOpenProviders
        )
        // The count is shown as it is, so a value of 0 still draws the row, with a zero in the
        // subtitle.
        SiqiListRow(
            title = "项目空间",
            subtitle = "共 ${state.value.projectCount} 个项目 · 维护专属 System Prompt 与知识备注",
            icon = Icons.Outlined.FolderSpecial,
            showChevron = true,
            onClick = onOpenProjects
        )
        // Last row of the section: no divider below it.
        SiqiListRow(
            title = "后台任务队列",
            subtitle = "当前已记录 ${state.value.recentTaskCount} 条 WorkManager 任务",
            icon = Icons.Outlined.TaskAlt,
            showChevron = true,
            showDivider = false,
            onClick = onOpenTasks
        )
    }
}
