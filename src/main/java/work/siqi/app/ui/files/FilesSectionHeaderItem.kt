/*
 * Draws a section header that shows how many items remain after filtering.
 */
package work.siqi.app.ui.files

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import work.siqi.app.ui.theme.SiqiSectionHeader

internal class FilesSectionHeaderItem(
    private val state: State<FilesUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reads items, not rawItems, so the count drops as filters or search narrow
        // the view.
        SiqiSectionHeader(
            title = "共 ${state.value.items.size} 项",
        )
    }
}
