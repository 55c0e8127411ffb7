/*
 * Shows the tool tester's header section for the selected tool inside a SiqiPanel, as a lazy-list
 * item.
 */
package work.siqi.app.ui.toolcalling

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import work.siqi.app.core.toolcalling.ToolSpec
import work.siqi.app.ui.theme.SiqiPanel

@Composable
internal fun LazyItemScope.ToolTesterPanel(
    selected: ToolSpec,
) {
    SiqiPanel {
        ToolTesterHeaderSection(selected = selected)
    }
}
