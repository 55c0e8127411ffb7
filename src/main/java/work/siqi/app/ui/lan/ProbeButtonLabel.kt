/*
 * Label content for a device's port-probe button. It reads state.value while composing, so the
 * label recomposes when probingPortsForIp changes. Only the device whose ip matches shows the
 * probing text, and every other device shows the retest text.
 */
package work.siqi.app.ui.lan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import work.siqi.app.core.lan.LanDevice

internal class ProbeButtonLabel(
    private val device: LanDevice,
    private val state: State<LanUiState>
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1718369323,
                changed,
                -1,
                "work.siqi.app.ui.lan.LanScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LanScreen.kt:247)"
            )
        }
        Text(
            if (state.value.probingPortsForIp == device.ip) "探测中…" else "重测端口",
            null,
            0L,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            0,
            0,
            131070
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
