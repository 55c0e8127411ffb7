/*
 * Shows the running memory section built from the snapshot's memory figures. Byte counts go
 * through AndroidUiHelper.formatByteSize, while percentages, the low-memory flag and the heap
 * megabytes appear as the snapshot holds them.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Memory
import androidx.compose.runtime.Composable
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.data.system.FullSystemSnapshot
import work.siqi.app.ui.theme.SiqiSectionHeader

internal class SystemInfoMemoryRows(
    private val snap: FullSystemSnapshot,
    private val onCopy: (label: String, value: String) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SiqiSectionHeader(title = "运行内存（ActivityManager.MemoryInfo）")
        // usedPercent is taken from the snapshot and not worked out again from the two byte sizes
        // shown beside it.
        CopyableInfoRow(
            label = "物理 RAM 使用",
            value = "已用 ${AndroidUiHelper.formatByteSize(snap.memory.usedRamBytes)} / 总计 ${AndroidUiHelper.formatByteSize(snap.memory.totalRamBytes)}（${snap.memory.usedPercent}%）",
            icon = Icons.Outlined.Memory,
            onCopy = onCopy,
        )
        // isLowMemory alone chooses between the warning text and the normal text. The threshold is
        // only displayed and is never compared here.
        CopyableInfoRow(
            label = "可用 RAM 与低内存状态",
            value = "可用 ${AndroidUiHelper.formatByteSize(snap.memory.availableRamBytes)} · 阈值 ${AndroidUiHelper.formatByteSize(snap.memory.lowMemoryThresholdBytes)} · ${if (snap.memory.isLowMemory) "低内存警告" else "正常"}",
            icon = Icons.Outlined.Memory,
            onCopy = onCopy,
        )
        // The heap figures are already whole megabytes, so they skip the byte formatter. As the
        // last row, this one has no divider.
        CopyableInfoRow(
            label = "当前应用 JVM 堆",
            value = "${snap.memory.jvmHeapUsedMb} MB / 上限 ${snap.memory.jvmHeapMaxMb} MB",
            icon = Icons.Outlined.Memory,
            onCopy = onCopy,
            showDivider = false,
        )
    }
}
