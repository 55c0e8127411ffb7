/*
 * Renders the processor section of a lazy list item from a FullSystemSnapshot. It shows a header,
 * then two copyable rows built from snap.cpu, and hands onCopy unchanged to each row.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeveloperBoard
import androidx.compose.runtime.Composable
import work.siqi.app.data.system.FullSystemSnapshot
import work.siqi.app.ui.theme.SiqiSectionHeader

/** 处理器 section：标题 + 2 条信息行（核心数与型号 / 架构与频率）。 */
internal class SystemInfoProcessorItem(
    private val snap: FullSystemSnapshot,
    private val onCopy: (String, String) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        SiqiSectionHeader("处理器（/proc/cpuinfo）")
        CopyableInfoRow(
            "核心数与型号",
            "${snap.cpu.coreCount} 核 · ${snap.cpu.modelName}",
            Icons.Outlined.DeveloperBoard,
            onCopy
        )
        // 没有任何频率信息时退回显示硬件名
        val freqText = if (snap.cpu.maxFreqMhz != null || snap.cpu.currentFreqMhz != null) {
            "架构 ${snap.cpu.architecture} · 当前 ${snap.cpu.currentFreqMhz ?: "--"} MHz / 最大 ${snap.cpu.maxFreqMhz ?: "--"} MHz"
        } else {
            "架构 ${snap.cpu.architecture} · 硬件 ${snap.cpu.hardware}"
        }
        // freqText uses the frequency form when either value is known and fills a missing one with
        // "--". For example, a null current value with a max of 2400 gives "当前 -- MHz / 最大 2400
        // MHz". The hardware name is shown only when both values are null.
        CopyableInfoRow("架构与频率", freqText, Icons.Outlined.DeveloperBoard, onCopy, false)
    }
}
