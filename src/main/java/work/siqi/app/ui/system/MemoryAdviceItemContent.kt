/*
 * Draws one memory-advice list row from a mixed item list. The row shows the app name, the
 * formatted cache size, the foreground minutes of the last 24 hours and the advice text on a
 * second line.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.data.system.MemoryAdviceItem
import work.siqi.app.ui.theme.SiqiListRow

@Composable
internal fun MemoryAdviceItemContent(
    index: Int,
    items: List<Any?>,
    context: Context,
    onShowMessage: (String) -> Unit,
) {
    // The item at index must be a MemoryAdviceItem, or the cast throws.
    val item = items[index] as MemoryAdviceItem
    SiqiListRow(
        title = item.appName,
        meta =
            "缓存 ${AndroidUiHelper.formatByteSize(item.cacheBytes)} · 近24h前台 ${item.foregroundMinutes24h} 分钟\n${item.adviceText}",
        trailingText = AndroidUiHelper.formatByteSize(item.cacheBytes),
        showChevron = true,
        onClick = remember(context, item, onShowMessage) { AppCacheAction(context, item, onShowMessage) },
    )
}

/**
 * Click action of a memory-advice row: opens the app's system details page, where its cache can
 * be cleared by hand (the app itself never kills processes or deletes other apps' data).
 */
private class AppCacheAction(
    private val context: Context,
    private val item: MemoryAdviceItem,
    private val onShowMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        openAppDetails(context, item.packageName, onShowMessage)
    }
}
