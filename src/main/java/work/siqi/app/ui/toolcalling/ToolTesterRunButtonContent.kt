/*
 * Draws the run button's play icon and label; the label switches on the selected tool's
 * requiresConfirmation flag.
 */
package work.siqi.app.ui.toolcalling

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import work.siqi.app.core.toolcalling.ToolSpec

@Composable
internal fun RowScope.ToolTesterRunButtonContent(selected: ToolSpec) {
    Icon(Icons.Outlined.PlayArrow, contentDescription = null)
    // Each label's leading space sets the text off from the icon, since no spacer sits between
    // them.
    Text(if (selected.requiresConfirmation) " 确认并执行" else " 执行工具")
}
