/*
 * Fills a flow row with status tags for one device's open ports, or with a single placeholder tag
 * when it has none. Each branch sits in its own replace group with a different key, so the
 * composer keeps their slots apart when the port list goes from empty to non-empty.
 */
package work.siqi.app.ui.lan

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import work.siqi.app.core.lan.LanDevice
import work.siqi.app.ui.theme.SiqiStatusTag

internal class OpenPortsTags(private val device: LanDevice) :
    Function3<FlowRowScope, Composer, Int, Unit> {
    override fun invoke(scope: FlowRowScope, composer: Composer, changed: Int) {
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1270885050,
                changed,
                -1,
                "work.siqi.app.ui.lan.LanScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LanScreen.kt:233)"
            )
        }
        if (device.openPorts.isEmpty()) {
            composer.startReplaceGroup(-798099030)
            SiqiStatusTag("暂无开放端口", null, 0L, 0L, composer, 6, 14)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-798004573)
            // Emits one tag per port in list order; ports 22 and 80 give "TCP 22 开放" and then "TCP
            // 80 开放".
            for (port in device.openPorts) {
                SiqiStatusTag("TCP $port 开放", null, 0L, 0L, composer, 0, 14)
            }
            composer.endReplaceGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
