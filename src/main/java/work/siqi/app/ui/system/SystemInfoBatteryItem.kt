/*
 * Renders the battery section from a FullSystemSnapshot as a header and two copyable rows, reading
 * snap.battery and passing onCopy through to each row.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BatteryChargingFull
import androidx.compose.runtime.Composable
import java.util.Locale
import work.siqi.app.data.system.FullSystemSnapshot
import work.siqi.app.ui.theme.SiqiSectionHeader

/** 电池 section：标题 + 2 条信息行（电量情况 / 温度电压健康）。 */
internal class SystemInfoBatteryItem(
    private val snap: FullSystemSnapshot,
    private val onCopy: (String, String) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        SiqiSectionHeader("电池状态（BatteryManager）")
        CopyableInfoRow(
            "电量与充电状态",
            "${snap.battery.levelPercent}% · ${snap.battery.status}（${snap.battery.plugged}）",
            Icons.Outlined.BatteryChargingFull,
            onCopy
        )
        // Temperature is formatted to one decimal with Locale.US, so the separator is a dot
        // whatever the device locale; for example, 36.47 becomes "36.5". Voltage, health and
        // technology are inserted as they are.
        CopyableInfoRow(
            "温度 / 电压 / 健康",
            "${"%.1f".format(Locale.US, snap.battery.temperatureCelsius)} °C · ${snap.battery.voltageMv} mV · 健康：${snap.battery.health} · ${snap.battery.technology}",
            Icons.Outlined.BatteryChargingFull,
            onCopy,
            false
        )
    }
}
