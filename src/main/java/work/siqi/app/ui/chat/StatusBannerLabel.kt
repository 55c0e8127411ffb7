/*
 * Draws the status banner's secondary action text in the theme's labelMedium style.
 */
package work.siqi.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 状态横幅中次要操作按钮的文字
@Composable
internal fun RowScope.StatusBannerLabel(
    secondaryActionLabel: String,
    fg: Color,
) {
    // The caller supplies both the text and the colour fg, so the label follows the banner's own
    // foreground tint.
    Text(
        text = secondaryActionLabel,
        color = fg,
        style = MaterialTheme.typography.labelMedium,
    )
}
