/*
 * Renders one regex match as a list row showing its number, matched text, half-open range and
 * capture groups, with a click that runs RegexTesterRowAction.
 */
package work.siqi.app.ui.dev

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.RegexMatchItem
import work.siqi.app.ui.theme.SiqiListRow

// Content of one row in the regex match list; the click action is remembered per context, item and callback.
@Composable
internal fun LazyItemScope.RegexMatchItemContent(
    items: List<RegexMatchItem>,
    index: Int,
    context: Context,
    onShowMessage: (String) -> Unit,
) {
    // The index must lie within items, or the lookup throws.
    val item = items[index]
    // Groups are numbered from 1, and an unmatched group prints as "null". For example, groups
    // ["a", null] give "$1=a · $2=null".
    val groupDesc = if (item.groups.isEmpty()) "无捕获组"
    else item.groups.mapIndexed { i, g -> "\$${i + 1}=${g ?: "null"}" }.joinToString(" · ")
    // Keying remember on all three inputs reuses one click lambda until any of them changes.
    SiqiListRow(
        title = "#${item.matchIndex}  \"${item.matchedText}\"",
        subtitle = "区间 [${item.start}, ${item.endExclusive}) · $groupDesc",
        onClick = remember(context, item, onShowMessage) {
            { RegexTesterRowAction(context, item, onShowMessage) }
        },
    )
}

/** Copies the row's matched text and reports it. */
private fun RegexTesterRowAction(context: Context, item: RegexMatchItem, onShowMessage: (String) -> Unit) {
    AndroidUiHelper.copyToClipboard(context, "正则匹配 #${item.matchIndex}", item.matchedText)
    onShowMessage("已复制匹配 #${item.matchIndex}：${item.matchedText}")
}
