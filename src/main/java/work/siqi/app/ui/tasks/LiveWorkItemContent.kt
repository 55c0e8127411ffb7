/*
 * Renders one live work row by index, with a play icon and trailing actions built from the item,
 * view model and message callback.
 */
package work.siqi.app.ui.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.runtime.Composable

import work.siqi.app.domain.model.TaskStatus
import work.siqi.app.ui.theme.SiqiListRow

// 实时工作条目：运行中时在副标题后附带进度。
class LiveWorkItemContent(
    private val items: List<LiveWorkItem>,
    private val viewModel: TasksViewModel,
    private val onShowMessage: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be in range of items.
        val item = items[index]
        // For RUNNING, progress 30 appends " (30%)". Any other status adds nothing.
        SiqiListRow(
            title = item.title,
            subtitle = "${item.category} · ${item.detail}" +
                if (item.status == TaskStatus.RUNNING) " (${item.progress}%)" else "",
            leadingIcon = Icons.Outlined.PlayArrow,
            trailingContent = { LiveWorkItemActions(item, viewModel, onShowMessage)() },
        )
    }
}
