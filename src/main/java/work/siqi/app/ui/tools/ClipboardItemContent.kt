/*
 * Renders one clipboard-history row for a lazy list by looking up the entry at the given index in
 * the captured items list. The row shows the flattened content, a summary of source, formatted
 * update time and length, and copy and delete buttons. Tapping the row or the copy button copies
 * the content back to the system clipboard through AndroidUiHelper. Delete goes through viewModel.
 * Every action then reports a message through onShowMessage.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.domain.model.ClipboardHistoryItem
import work.siqi.app.ui.theme.SiqiListRow

// 列表项内容。
internal class ClipboardItemContent(
    val items: List<ClipboardHistoryItem>,
    val context: Context,
    val onShowMessage: (String) -> Unit,
    val viewModel: ClipboardHistoryViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, so the list this is used with has to be sized from the
        // same items list.
        val item = items.get(index)
        // Newlines become spaces so that multi-line content reads as one line in the title. The
        // supporting length is String.length, which counts UTF-16 units, so one emoji counts as 2.
        SiqiListRow(
            title = item.content.replace("\n", " "),
            supporting =
                "${item.source} \u00b7 ${AndroidUiHelper.formatTimestamp(item.updatedAt)} \u00b7 ${item.content.length} \u5b57",
            trailing = {
                Row(verticalAlignment = Alignment.Top) {
                    // This does the same thing as tapping the row: it copies, then shows a
                    // message.
                    IconButton(
                        onClick ={
                            AndroidUiHelper.copyToClipboard(context, "\u526a\u8d34\u677f\u5386\u53f2", item.content)
                            onShowMessage("\u5df2\u590d\u5236\u56de\u7cfb\u7edf\u526a\u8d34\u677f")
                        },
                        content = {
                            Icon(Icons.Rounded.ContentCopy, contentDescription = "\u590d\u5236", Modifier.size(20.dp))
                        }
                    )
                    // The message is shown right after the delete call, without waiting for any
                    // result.
                    IconButton(
                        onClick ={
                            viewModel.deleteItem(item.id)
                            onShowMessage("\u5df2\u5220\u9664")
                        },
                        content = {
                            Icon(Icons.Rounded.Delete, contentDescription = "\u5220\u9664", Modifier.size(20.dp))
                        }
                    )
                }
            },
        ) {
            // 点击整行时复制回系统剪贴板。
            AndroidUiHelper.copyToClipboard(context, "\u526a\u8d34\u677f\u5386\u53f2", item.content)
            // This matches the copy button's action, so keep the two in sync.
            onShowMessage("\u5df2\u590d\u5236\u56de\u7cfb\u7edf\u526a\u8d34\u677f")
        }
    }
}
