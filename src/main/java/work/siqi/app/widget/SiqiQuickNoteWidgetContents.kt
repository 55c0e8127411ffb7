/*
 * Keeps one composable lambda in a shared object, so a widget column can reuse the same label
 * content on every composition.
 */
package work.siqi.app.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceTheme
import androidx.glance.layout.ColumnScope
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal object SiqiQuickNoteWidgetContents {
    /**
     * The text color comes from GlanceTheme at composition, so it follows the caller's enclosing
     * theme.
     */
    internal val quickNoteLabel: @Composable ColumnScope.() -> Unit = {
        Text(
            "+ 速记",
            style = TextStyle(
                color = GlanceTheme.colors.onPrimaryContainer,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        )
    }
}
