/*
 * Renders one row of the LAN device list from the item at the given index. It builds an info
 * string from hostname, MAC, vendor, ports and latency. It remembers one SelectDeviceAction per
 * device and hands both to SiqiListRow, with the ip as the title and the discovery sources joined
 * by "/".
 */
package work.siqi.app.ui.lan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda
import work.siqi.app.core.lan.LanDevice
import work.siqi.app.ui.theme.SiqiListRow

class LanDeviceItem(val items: List<LanDevice>, val viewModel: LanViewModel) :
    Lambda<Unit>(4),
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var changed: Int = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Scope bits left unset by the caller are filled from the composer: 4 if scope changed,
        // else 2. Index bits are filled the same way with 32 or 16.
        if ((changed and 6) == 0) {
            changed = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            changed =
                changed or (if (composer.changed(index)) 32 else 16)
        }
        // Skipping needs bit 1 clear and bits 2, 16 and 128 set, so scope and index must both read
        // as unchanged.
        if ((changed and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                changed,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
        }
        val device: LanDevice = items[index]
        composer.startReplaceGroup(-800428865)
        val infoBuilder = StringBuilder()
        // A blank hostname drops that part; hostname "nas", MAC "aa:bb" and vendor "X" yield
        // "主机名：nas · MAC：aa:bb (X)".
        if (!(device.hostname.isBlank())) {
            infoBuilder.append("主机名：${device.hostname} · ")
        }
        if (!(device.mac.isBlank())) {
            infoBuilder.append("MAC：${device.mac} (${device.vendor})")
        } else {
            infoBuilder.append("MAC：受系统限制未获取")
        }
        // Ports go on a second line. Latency is appended after them on that line, or after the MAC
        // text when there are no ports.
        if (device.openPorts.isNotEmpty()) {
            infoBuilder.append("\n开放端口：${device.openPorts.joinToString(", ")}")
        }
        val latency: Long? = device.latencyMs
        if (latency != null) {
            infoBuilder.append(" · 延迟 ${latency}ms")
        }
        composer.startReplaceGroup(-2104003228)
        // Keyed on both the viewModel and device instances, so a slot that now shows a different
        // device gets a new click action.
        val invalid = composer.changedInstance(viewModel) or composer.changedInstance(device)
        var onClick: Any? = composer.rememberedValue()
        if (invalid || onClick == Composer.Empty) {
            onClick = SelectDeviceAction(viewModel, device)
            composer.updateRememberedValue(onClick)
        }
        @Suppress("UNCHECKED_CAST")
        onClick as () -> Unit
        composer.endReplaceGroup()
        SiqiListRow(
            device.ip,
            null,
            infoBuilder.toString(),
            Icons.Outlined.Devices,
            device.sources.joinToString("/"),
            true,
            false,
            null,
            onClick,
            composer,
            196608,
            194
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
