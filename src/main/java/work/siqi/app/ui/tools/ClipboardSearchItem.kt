/*
 * Builds the list's top row by stacking a capture panel above a single-line search field, both
 * driven by the same history UI state holder. The panel receives the context, message callback,
 * view model, permission launcher and state holder unchanged. The field reads its text from the
 * state's current query and sends every edit back through the view model.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.ui.theme.SiqiPanel

// Top list item: capture panel followed by the search field.
@Composable
internal fun LazyItemScope.ClipboardSearchItem(
    viewModel: ClipboardHistoryViewModel,
    context: Context,
    onShowMessage: (String) -> Unit,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    stateDelegate: State<ClipboardHistoryUiState>
) {
Column(
    verticalArrangement = Arrangement.spacedBy(10.dp),
    modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp)
) {
    SiqiPanel {
        ClipboardPanelContent(context, onShowMessage, viewModel, notificationPermissionLauncher, stateDelegate)
    }
    // The field is controlled: its text always comes from state, so typed characters appear only
    // once setQuery updates query.
    OutlinedTextField(
        value = stateDelegate.value.query,
        onValueChange = viewModel::setQuery,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text("搜索剪贴板历史") }
    )
}
}
