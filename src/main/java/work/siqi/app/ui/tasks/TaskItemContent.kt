/*
 * Renders one row of a task list from an index into a fixed list of task records. The record's
 * status decides which action buttons appear. Each button's click handler is an action object
 * built from the view model, the record and the message callback. Each handler is remembered on
 * those keys, so recomposition reuses it until the record or callback changes. Tapping the row
 * body only sends a text message and changes nothing.
 */
package work.siqi.app.ui.tasks

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

import java.text.SimpleDateFormat
import java.util.Date

import work.siqi.app.domain.model.TaskRecord
import work.siqi.app.domain.model.TaskStatus
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiStatusTag

// 单条任务卡片：排队/运行中可停止，失败/已取消可重试，另有一个始终显示的操作按钮。
class TaskItemContent(
    private val items: List<TaskRecord>,
    private val formatter: SimpleDateFormat,
    private val onShowMessage: (String) -> Unit,
    private val viewModel: TasksViewModel,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws instead of drawing a row.
        val record = items[index]
        // The two flags test disjoint statuses, so at most one of stop or retry shows. A status in
        // neither set shows only the tag and the last button.
        val canStop = record.status == TaskStatus.QUEUED || record.status == TaskStatus.RUNNING
        val canRetry = record.status == TaskStatus.FAILED || record.status == TaskStatus.CANCELLED
        // The subtitle puts category, progress and formatted update time on one line and the
        // summary on the next. For example, category Build at progress 40 gives "Build · 40% · "
        // and then the time. updatedAt is read as epoch milliseconds by Date.
        SiqiListRow(
            title = record.title,
            subtitle = "${record.category} · ${record.progress}% · ${formatter.format(Date(record.updatedAt))}\n${record.summary}",
            trailingContent = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SiqiStatusTag(record.status.displayName, color = statusTagColor(record.status))
                    if (canStop) {
                        IconButton(
                            onClick = remember(viewModel, record, onShowMessage) { StopTaskAction(viewModel, record, onShowMessage) },
                            content = TaskRowButtonIcons.stopIcon,
                        )
                    }
                    if (canRetry) {
                        IconButton(
                            onClick = remember(viewModel, record, onShowMessage) { RetryTaskAction(viewModel, record, onShowMessage) },
                            content = TaskRowButtonIcons.retryIcon,
                        )
                    }
                    // This button has no status check, so it shows on every row.
                    IconButton(
                        onClick = remember(viewModel, record, onShowMessage) { ShowTaskAction(viewModel, record, onShowMessage) },
                        content = TaskRowButtonIcons.detailsIcon,
                    )
                }
            },
            onClick = remember(onShowMessage, record) { { onShowMessage("${record.title}（${record.status.displayName}）：${record.summary}") } },
        )
    }
}
