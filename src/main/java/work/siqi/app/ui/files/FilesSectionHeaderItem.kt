/*
 * Draws a section header that shows how many items remain after filtering.
 */
package work.siqi.app.ui.files

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import work.siqi.app.ui.theme.SiqiSectionHeader

private class FilesSectionHeaderItem(
    private val state: State<FilesUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reads filteredItems, not the full list, so the count drops as filters or search narrow
        // the view.
        SiqiSectionHeader(
            title = "共 ${state.value.filteredItems.size} 项",
        )
    }
}
