/*
 * Fills a row-scoped button with either a small spinner or a network-check icon, followed by a
 * label, with both switched by isTesting so the button shows progress while a connection test
 * runs.
 */
package work.siqi.app.ui.providers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NetworkCheck
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.TestConnectionButtonContent(isTesting: Boolean) {
    if (isTesting) {
        CircularProgressIndicator(
            modifier = Modifier.size(14.dp),
            strokeWidth = 2.dp,
        )
    } else {
        // The icon has no content description because the label beside it already names the
        // action.
        Icon(
            imageVector = Icons.Outlined.NetworkCheck,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
        )
    }
    // The spacer follows either branch, so the label keeps the same 4dp gap in both states.
    Spacer(Modifier.width(4.dp))
    Text(
        if (isTesting) "测试中…" else "测试连接",
        style = MaterialTheme.typography.labelMedium,
    )
}
