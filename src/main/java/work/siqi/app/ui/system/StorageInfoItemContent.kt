/*
 * Builds one storage row by looking up a partition in a list shared with the caller; the lazy
 * list's item count must match that list, since the index is used directly.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.data.system.StoragePartitionSnapshot

// Lazy list row for one storage partition: usage summary, mount path and a usage bar.
class StorageInfoItemContent(
    private val items: List<StoragePartitionSnapshot>,
    private val onCopy: (label: String, text: String) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val part = items[index]
        // Sizes come from formatByteSize, and usedPercent is shown as given, not recomputed from
        // the byte counts.
        val detail =
            "已用 ${AndroidUiHelper.formatByteSize(part.usedBytes)} / ${AndroidUiHelper.formatByteSize(part.totalBytes)} (${part.usedPercent}%) · " +
                "可用 ${AndroidUiHelper.formatByteSize(part.availableBytes)}"
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The mount path goes on a second line of the same text, so usage and path are handed
            // to CopyableInfoRow as one text.
            CopyableInfoRow(part.name, "$detail\n路径：${part.mountPath}", Icons.Outlined.Storage, onCopy, false)
            LinearProgressIndicator(
                progress = { part.usedPercent.toFloat() / 100f },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
            )
        }
    }
}
