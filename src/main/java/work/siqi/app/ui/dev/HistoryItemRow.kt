/*
 * Renders one request-history entry of a lazy list as a list row, looked up by index. The title is
 * the method and URL, the subtitle holds status, duration and timestamp, and the trailing text
 * shows the status code or "ERR". Tapping the row loads the entry into the view model, sets the
 * shared tab state to 0 and posts a message; the trailing button deletes the entry.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.domain.model.HttpRequestHistoryItem
import work.siqi.app.ui.theme.SiqiListRow

class HistoryItemRow(
    private val items: List<HttpRequestHistoryItem>,
    private val viewModel: HttpTesterViewModel,
    private val onShowMessage: (String) -> Unit,
    private val selectedTabDelegate: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        val title = "${item.method}  ${item.url}"
        // A status of 0 or below shows the failure label instead of "HTTP n". For example, status
        // 0 and 120 ms gives that label · 120 ms · formatted time.
        val subtitle = "${if (item.statusCode > 0) "HTTP ${item.statusCode}" else "失败"} · ${item.durationMs} ms · ${AndroidUiHelper.formatTimestamp(item.createdAt)}"
        // Any positive status code is shown as-is; requests without a response show "ERR".
        val trailing = if (item.statusCode in 200..299 || item.statusCode > 0) {
            item.statusCode.toString()
        } else {
            "ERR"
        }
        val trailingContent: @Composable () -> Unit = {
            IconButton(
                onClick = remember(viewModel, item) { DeleteHistoryAction(viewModel, item) },
                content = HistoryItemActionIcon,
            )
        }
        // The lambda is rebuilt only when the view model, the item or the message callback
        // changes. The tab state is a stable holder that is written at click time.
        val onClick: () -> Unit = remember(viewModel, item, onShowMessage) {
            {
                viewModel.applyHistoryItem(item)
                // Switch back to the first tab after filling in the request.
                selectedTabDelegate.intValue = 0
                onShowMessage("已回填历史请求")
            }
        }
        SiqiListRow(
            title = title,
            supporting = subtitle,
            trailingText = trailing,
            trailingContent = trailingContent,
            onClick = onClick,
        )
    }
}

/** Icon of the row's trailing delete button. */
private val HistoryItemActionIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Delete, contentDescription = "删除该条历史")
}
