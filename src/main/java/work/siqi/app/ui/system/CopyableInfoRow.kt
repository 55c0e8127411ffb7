/*
 * One read-only information row of the system screen: label as title, value below it and an icon
 * in front. Tapping the row hands label and value to onCopy, so the caller decides how to copy and
 * what to report.
 */
package work.siqi.app.ui.system

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import work.siqi.app.ui.theme.SiqiListRow

/** 可点击复制的信息行；一个 section 的最后一行传 showDivider = false。 */
@Composable
internal fun CopyableInfoRow(
    label: String,
    value: String,
    icon: ImageVector,
    onCopy: (label: String, value: String) -> Unit,
    showDivider: Boolean = true,
) {
    SiqiListRow(
        title = label,
        subtitle = value,
        icon = icon,
        showDivider = showDivider,
        onClick = { onCopy(label, value) },
    )
}
