/*
 * Renders one row of a lazy storage list: the entry at the given index becomes a column that
 * holds a list row and a linear progress bar scaled against the largest entry. The click and
 * progress lambdas are remembered and rebuilt only when their own inputs change.
 */
package work.siqi.app.ui.system

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.data.system.StorageTopEntry
import work.siqi.app.ui.theme.SiqiListRow

// Lazy list item for one storage entry: a column with a list row and a usage bar.
class StorageItemContent(
    private val items: List<StorageTopEntry>,
    private val context: Context,
    private val onShowMessage: (String) -> Unit,
    private val maxBytes: Long
) {
    /**
     * The lazy list calls this with the item scope and the item index; an index outside items
     * makes the lookup throw.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val entry = items[index]
        // The column stacks children from the top and aligns them to the start edge, and its
        // modifier is the bare Modifier.
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val name = entry.name
            // Example: pathOrScope "/data" with itemCount 12 gives "/data · 12 项".
            val description = "${entry.pathOrScope} · ${entry.itemCount} 项"
            val sizeLabel = AndroidUiHelper.formatByteSize(entry.sizeBytes)
            // The click action is rebuilt when context, entry or onShowMessage changed.
            val onClick = remember(context, entry, onShowMessage) {
                StorageClearAction(context = context, entry = entry, onShowMessage = onShowMessage)
            }
            SiqiListRow(
                title = name,
                description = description,
                trailingText = sizeLabel,
                showDivider = false,
                onClick = onClick,
            )
            // The progress lambda depends only on entry and maxBytes, so a new context or
            // onShowMessage leaves it in place.
            val progress = remember(entry, maxBytes) { StorageProgressLambda(entry = entry, maxBytes = maxBytes) }
            // Only progress and modifier are given; color, track, cap, gap and stop indicator use defaults.
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
            )
        }
    }
}

/**
 * Click action of a storage row. An app entry (pathOrScope "应用 <package>（缓存 …）") opens that
 * app's details page, where its cache and data can be cleared; any other entry opens the system
 * storage settings.
 */
private class StorageClearAction(
    private val context: Context,
    private val entry: StorageTopEntry,
    private val onShowMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (entry.pathOrScope.startsWith("应用 ")) {
            val packageName = entry.pathOrScope.removePrefix("应用 ").substringBefore("（").trim()
            openAppDetails(context, packageName, onShowMessage)
        } else {
            val intent = Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            runCatching { context.startActivity(intent) }
                .onFailure { e -> onShowMessage("无法打开系统存储设置：${e.message}") }
        }
    }
}

/** Share of the entry's size in the largest entry's size, clamped to 0..1; 0 when maxBytes <= 0. */
private class StorageProgressLambda(
    private val entry: StorageTopEntry,
    private val maxBytes: Long,
) : () -> Float {
    override fun invoke(): Float =
        if (maxBytes <= 0L) 0f else (entry.sizeBytes.toFloat() / maxBytes.toFloat()).coerceIn(0f, 1f)
}
