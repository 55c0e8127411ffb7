/*
 * Renders the placeholder list item shown when no LAN devices are found. It remembers a scan
 * callback in the composition and passes it to SiqiEmptyState as the button action, so tapping the
 * button calls viewModel.startSubnetScan with onShowMessage.
 */
package work.siqi.app.ui.lan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lan
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import work.siqi.app.ui.theme.SiqiEmptyState

// 空结果占位
internal class LanEmptyStateItem(
    private val viewModel: LanViewModel,
    private val onShowMessage: (String) -> Unit
) :
    Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skips the whole item, tracing included, when the change flags report no input change and
        // the composer allows skipping.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1423678455,
                changed,
                -1,
                "work.siqi.app.ui.lan.LanScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LanScreen.kt:177)"
            )
        }
        // 扫描回调随 viewModel / onShowMessage 变化而重建
        composer.startReplaceGroup(-2104037330)
        val invalid = composer.changedInstance(viewModel) or composer.changed(onShowMessage)
        var onAction: Any? = composer.rememberedValue()
        // Composer.Empty means nothing is stored yet, as on first composition, so a callback is
        // built then even when no input changed.
        if (invalid || onAction == Composer.Empty) {
            onAction = { viewModel.startSubnetScan(onShowMessage) }
            composer.updateRememberedValue(onAction)
        }
        @Suppress("UNCHECKED_CAST")
        onAction as () -> Unit
        // The replace group opened above must be closed before SiqiEmptyState emits, or the group
        // nesting no longer matches.
        composer.endReplaceGroup()
        SiqiEmptyState(
            "暂未发现局域网设备",
            "请确保设备已连接 Wi-Fi 局域网，点击「开始扫描」执行并发 Ping + mDNS + ARP 设备发现。",
            null,
            Icons.Outlined.Lan,
            "立即扫描局域网",
            onAction,
            composer,
            24630,
            4
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
