/*
 * Builds the row for one entry of a calculator history list, and is meant to be called by a lazy
 * list with an item index. The owner supplies the history list, the view model, the message
 * callback and the context once. Each invoke reads the entry at that index and wires two trailing
 * icon buttons and a row click to handlers cached with remember.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.domain.model.CalculatorHistoryItem
import work.siqi.app.ui.theme.SiqiListRow

// Icon of the copy-result button.
private val historyItemIcon1: @Composable () -> Unit = {
    Icon(Icons.Outlined.ContentCopy, contentDescription = "复制结果", modifier = Modifier.size(20.dp))
}

// Icon of the delete button.
private val historyItemIcon2: @Composable () -> Unit = {
    Icon(Icons.Outlined.Delete, contentDescription = "删除", modifier = Modifier.size(20.dp))
}

// Renders one calculator history entry; tapping the row puts its expression back into the input.
class CalculatorHistoryItemContent(
    private val items: List<CalculatorHistoryItem>,
    private val viewModel: CalculatorViewModel,
    private val onShowMessage: (String) -> Unit,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be a valid position in items, otherwise this lookup throws.
        val item = items[index]
        SiqiListRow(
            headline = "${item.expression} = ${item.result}",
            supporting = AndroidUiHelper.formatTimestamp(item.createdAt),
            trailingContent = {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The handler comes from CopyResultAction and is rebuilt only when context,
                    // item or onShowMessage changes, so recomposition reuses the same instance.
                    IconButton(
                        onClick = remember(context, item, onShowMessage) {
                            CopyResultAction(context, item, onShowMessage)
                        },
                        content = historyItemIcon1
                    )
                    // Same caching as above, keyed on the view model and the item.
                    IconButton(
                        onClick = remember(viewModel, item) {
                            DeleteHistoryItemAction(viewModel, item)
                        },
                        content = historyItemIcon2
                    )
                }
            },
            onClick = remember(viewModel, item, onShowMessage) {
                {
                    viewModel.setExpression(item.expression)
                    onShowMessage("已回填表达式：${item.expression}")
                }
            },
        )
    }
}
