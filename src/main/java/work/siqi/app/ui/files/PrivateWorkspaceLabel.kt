/*
 * Row-scoped label naming the app-private workspace as the destination of the operation in
 * opLabel.
 */
package work.siqi.app.ui.files

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PrivateWorkspaceLabel(
    private val opLabel: String,
) {
    @Composable
    operator fun RowScope.invoke() {
        // opLabel is joined to the fixed suffix with no space, so it must be a bare verb.
        Text("${opLabel}到应用私有工作区")
    }
}
