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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.domain.model.CalculatorHistoryItem
import work.siqi.app.ui.theme.SiqiListRow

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
                    // The handler comes from historyItemAction1 and is rebuilt only when context,
                    // item or onShowMessage changes, so recomposition reuses the same instance.
                    IconButton(
                        onClick = remember(context, item, onShowMessage) {
                            historyItemAction1(context, item, onShowMessage)
                        },
                        content = historyItemIcon1
                    )
                    // Same caching as above, keyed on the view model and the item.
                    IconButton(
                        onClick = remember(viewModel, item) {
                            historyItemAction2(viewModel, item)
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
