/*
 * Lays out the full-width action row with a share button and a copy button for the whole report.
 * Taps go straight to the onShareAll and onCopyAll callbacks, so this row holds no state and does
 * no work of its own.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SystemInfoTabRowButtons(
    private val onShareAll: () -> Unit,
    private val onCopyAll: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Example widths: on a 360 dp row, 16 dp of side padding leaves 328 dp, and the 8 dp gap
        // leaves 320 dp, so each button gets 160 dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons have weight 1f, so they always split the leftover width equally
            // whatever their labels measure.
            Button(onClick = onShareAll, modifier = Modifier.weight(1f)) {
                // The text beside the icon already labels the button, so the icon has no content
                // description of its own.
                Icon(Icons.Outlined.Share, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text("分享报告")
            }
            // The outlined style sets copying apart from the filled share button while both keep
            // the same icon, gap and text layout.
            OutlinedButton(onClick = onCopyAll, modifier = Modifier.weight(1f)) {
                Icon(Icons.Outlined.ContentCopy, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text("复制报告")
            }
        }
    }
}
