/*
 * Shows a clear icon button only while the search query is not empty. Tapping it sends an empty
 * query to the view model, which then hides the button again.
 */
package work.siqi.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal data class HomeScreenSearchClearButton(
    private val viewModel: HomeViewModel,
    private val state: State<HomeUiState>
) {
    @Composable
    operator fun invoke() {
        if (state.value.searchQuery.isNotEmpty()) {
            // The click lambda is remembered with viewModel as its key, so it is built again only
            // when a different view model is passed in.
            val onClick = remember(viewModel) {
                {
                    viewModel.onSearchQueryChange("")
                }
            }
            IconButton(onClick = onClick) {
                Icon(imageVector = Icons.Outlined.Clear, contentDescription = null)
            }
        }
    }
}
