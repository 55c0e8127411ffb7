/*
 * Shows the sensor section header, with the snapshot's sensor count in the title and an action
 * label chosen by expandSensors. The header keeps no state, so the label changes only when the
 * caller flips the flag and rebuilds this header.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import work.siqi.app.data.system.FullSystemSnapshot
import work.siqi.app.ui.theme.SiqiSectionHeader

internal class SystemInfoSensorsHeader(
    private val snap: FullSystemSnapshot,
    private val expandSensors: Boolean,
    private val onToggleSensors: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SiqiSectionHeader(
            title = "传感器清单（SensorManager · 共 ${snap.sensors.size} 个）",
            actionText = if (expandSensors) "收起" else "展开全部",
            onActionClick = onToggleSensors,
        )
    }
}
