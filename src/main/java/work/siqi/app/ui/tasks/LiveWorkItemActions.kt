/*
 * Trailing buttons of a live work row: cancel while the work can still be cancelled, retry once it
 * failed or was cancelled. Both report back through the message callback.
 */
package work.siqi.app.ui.tasks

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Replay
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

internal class LiveWorkItemActions(
    private val item: LiveWorkItem,
    private val viewModel: TasksViewModel,
    private val onShowMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (item.canCancel) {
                IconButton(onClick = { viewModel.cancelWorkById(item.id, onShowMessage) }) {
                    Icon(Icons.Outlined.Stop, contentDescription = "取消任务")
                }
            }
            if (item.canRetry) {
                IconButton(onClick = { viewModel.retryLiveWorkItem(item, onShowMessage) }) {
                    Icon(Icons.Outlined.Replay, contentDescription = "重试任务")
                }
            }
        }
    }
}
