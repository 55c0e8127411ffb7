/*
 * Renders the installed-app statistics section from a FullSystemSnapshot as a header and a single
 * copyable row.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Android
import androidx.compose.runtime.Composable
import work.siqi.app.data.system.FullSystemSnapshot
import work.siqi.app.ui.theme.SiqiSectionHeader

/** 已安装应用统计 section：标题 + 1 条信息行（应用数量分布）。 */
internal class SystemInfoAppStatsItem(
    private val snap: FullSystemSnapshot,
    private val onCopy: (String, String) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        SiqiSectionHeader("已安装应用统计（PackageManager）")
        // The total, user and system counts are each read from snap.installedAppStats and shown as
        // given; nothing here sums them or checks them against each other.
        CopyableInfoRow(
            "应用数量分布",
            "总计 ${snap.installedAppStats.totalCount} 个（用户应用 ${snap.installedAppStats.userCount} · 系统应用 ${snap.installedAppStats.systemCount}）",
            Icons.Outlined.Android,
            onCopy,
            false
        )
    }
}
