/*
 * Renders one lazy-list item of the home screen: a full-width column padded 16dp horizontally and
 * 12dp vertically that wraps a SiqiPanel. The panel's content comes from
 * HomeScreenPanelItemPanelContent, which gets the state, view model and all three callbacks
 * unchanged, so this class only adds the layout around them.
 */
package work.siqi.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import work.siqi.app.ui.theme.SiqiPanel

/**
 * As a function-typed data class, instances compare by their five constructor values. The
 * LazyItemScope receiver arrives as the itemScope parameter, which this body never reads.
 */
internal data class HomeScreenPanelItemImpl(
    private val state: State<HomeUiState>,
    private val viewModel: HomeViewModel,
    private val onOpenChat: (String) -> Unit,
    private val onShowMessage: (String) -> Unit,
    private val onOpenProviders: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SiqiPanel(
                content = {
                    HomeScreenPanelItemPanelContent(
                        state = state,
                        viewModel = viewModel,
                        onOpenChat = onOpenChat,
                        onShowMessage = onShowMessage,
                        onOpenProviders = onOpenProviders
                    )()
                }
            )
        }
    }
}
