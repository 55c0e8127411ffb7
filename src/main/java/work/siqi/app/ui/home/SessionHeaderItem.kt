/*
 * Renders the top of the home session list as one lazy-list item: spacing, a section header whose
 * count reflects the sessions in state, a search field, and two chips that switch between active
 * and archived sessions. Every value is read from the shared HomeUiState holder, and every user
 * action is forwarded to HomeViewModel, so the header keeps no state of its own. Input reaches the
 * screen only after the view model writes the new value back into that state.
 */
package work.siqi.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.ui.theme.SiqiSectionHeader

/**
 * 会话列表头部：会话数量标题与新建入口、搜索框，以及活跃/已归档筛选。
 */
internal class SessionHeaderItem(
    private val viewModel: HomeViewModel,
    private val onOpenChat: (String) -> Unit,
    private val onShowMessage: (String) -> Unit,
    private val state: State<HomeUiState>
) {

    /**
     * Because state.value is read inside this composable, the header recomposes whenever
     * HomeUiState changes, so the title, query and chip selection always match the latest state.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Spacer(Modifier.height(6.dp))

        // The count is sessions.size of whatever list the state currently holds; for example,
        // three sessions with showArchived true give the title 已归档会话（3）.
        val title = if (state.value.showArchived) {
            "已归档会话（${state.value.sessions.size}）"
        } else {
            "对话会话（${state.value.sessions.size}）"
        }

        // The 新建 action passes both callbacks to createNewSession, which decides whether to open a
        // chat by id or show a message.
        SiqiSectionHeader(
            title = title,
            actionLabel = "新建",
            onAction = { viewModel.createNewSession(onOpenChat, onShowMessage) }
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The field is controlled: the text shown is always searchQuery, and each keystroke
            // goes to onSearchQueryChange, so typed text appears only once the view model stores
            // it.
            OutlinedTextField(
                value = state.value.searchQuery,
                onValueChange = viewModel::onSearchQueryChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("搜索会话") },
                leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                trailingIcon = {
                    if (state.value.searchQuery.isNotEmpty()) {
                        // The clear button exists only while the query is non-empty, and tapping
                        // it sends an empty string through the same path as typing.
                        IconButton(
                            onClick = { viewModel.onSearchQueryChange("") }
                        ) {
                            Icon(
                                imageVector = Icons.Default.Clear,
                                contentDescription = "清除搜索"
                            )
                        }
                    }
                },
                singleLine = true,
                shape = MaterialTheme.shapes.small
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Both chips derive their selection from one boolean, so exactly one is selected
                // at a time; tapping the already selected chip sends the same value again.
                FilterChip(
                    selected = !state.value.showArchived,
                    onClick = { viewModel.setShowArchived(false) },
                    label = { Text("活跃会话") }
                )

                FilterChip(
                    selected = state.value.showArchived,
                    onClick = { viewModel.setShowArchived(true) },
                    label = { Text("已归档") }
                )
            }
        }
    }
}
