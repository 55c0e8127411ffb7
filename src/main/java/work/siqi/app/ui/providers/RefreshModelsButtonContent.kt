/*
 * Fills a row-scoped button with a 14dp spinner while isRefreshing is true, or a 15dp refresh icon
 * otherwise, followed by a label that switches with the same flag.
 */
package work.siqi.app.ui.providers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.RefreshModelsButtonContent(isRefreshing: Boolean) {
    if (isRefreshing) {
        CircularProgressIndicator(
            modifier = Modifier.size(14.dp),
            strokeWidth = 2.dp,
        )
    } else {
        // The content description is null because the adjacent text label carries the meaning.
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
        )
    }
    // The spacer sits outside the if, so the gap before the label stays 4dp whether the spinner or
    // the icon is shown.
    Spacer(Modifier.width(4.dp))
    Text(
        if (isRefreshing) "刷新中…" else "刷新模型",
        style = MaterialTheme.typography.labelMedium,
    )
}
