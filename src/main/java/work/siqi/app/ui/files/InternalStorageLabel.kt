/*
 * Row-scoped label naming the current internal storage directory as the destination of the
 * operation in opLabel.
 */
package work.siqi.app.ui.files

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class InternalStorageLabel(
    private val opLabel: String,
) {
    @Composable
    operator fun RowScope.invoke() {
        // As with PrivateWorkspaceLabel, opLabel is prepended with no separator.
        Text("${opLabel}到当前内部存储目录")
    }
}
