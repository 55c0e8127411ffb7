/*
 * Builds one sensor row by picking a snapshot from a shared list by index, then hands its text,
 * icon and the copy callback to CopyableInfoRow.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Sensors
import androidx.compose.runtime.Composable

import java.util.Locale

import work.siqi.app.data.system.SensorInfoSnapshot

// Lazy list row for one sensor: vendor, power draw and maximum range.
class SensorInfoItemContent(
    private val items: List<SensorInfoSnapshot>,
    private val onCopy: (label: String, text: String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val sensor = items[index]
        // A vendor that is empty or only whitespace falls back to the unknown label.
        val vendorLabel = sensor.vendor.ifBlank { "未知" }
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 0.5 prints
        // as 0.50.
        val detail = "厂商：$vendorLabel · 功耗 ${"%.2f".format(Locale.US, sensor.powerMa)} mA · 量程 ${sensor.maxRange}"
        CopyableInfoRow(sensor.name, detail, Icons.Outlined.Sensors, onCopy)
    }
}
