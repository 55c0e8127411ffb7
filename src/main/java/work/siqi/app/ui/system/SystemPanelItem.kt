/*
 * Wraps the battery-optimization section in a SiqiPanel container, passing state, context and the
 * message callback straight through unchanged.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.runtime.Composable
import work.siqi.app.ui.theme.SiqiPanel

@Composable
internal fun SystemPanelItem(state: SystemUiState, context: Context, onShowMessage: (String) -> Unit) {
    SiqiPanel {
        SystemPanelContent(state = state, context = context, onShowMessage = onShowMessage)
    }
}
