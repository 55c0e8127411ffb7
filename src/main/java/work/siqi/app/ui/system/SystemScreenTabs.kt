/*
 * Renders two Material 3 tabs that read and write one shared integer state, so the caller owns the
 * selection.
 */
package work.siqi.app.ui.system

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

// Main tab row of the system screen; mainTab holds the selected tab index.
@Composable
internal fun SystemScreenTabs(
    mainTab: MutableIntState,
) {
    Tab(
        selected = mainTab.intValue == 0,
        onClick = { mainTab.intValue = 0 },
        text = { Text(text = "System") },
    )
    // Index 1 selects Logcat. Any value other than 0 or 1 leaves both tabs unselected.
    Tab(
        selected = mainTab.intValue == 1,
        onClick = { mainTab.intValue = 1 },
        text = { Text(text = "Logcat") },
    )
}
