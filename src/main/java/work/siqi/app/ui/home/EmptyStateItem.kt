/*
 * Shows the placeholder for an empty session list, choosing its title and subtitle from the search
 * query and archive scope, and offers a create action only in the default view.
 */
package work.siqi.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import work.siqi.app.ui.theme.SiqiEmptyState

/**
 * 会话列表为空时的占位；仅在未搜索且查看活跃会话时提供创建入口。
 */
internal class EmptyStateItem(
    private val viewModel: HomeViewModel,
    private val onOpenChat: (String) -> Unit,
    private val onShowMessage: (String) -> Unit,
    private val state: State<HomeUiState>
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Order matters: a non-blank query takes precedence over the archived flag, so a fruitless
        // search in the archived scope still shows the no-match text.
        val title = when {
            state.value.searchQuery.isNotBlank() -> "未找到匹配的会话"
            state.value.showArchived -> "暂无已归档会话"
            else -> "还没有对话会话"
        }

        val subtitle = when {
            state.value.searchQuery.isNotBlank() -> "尝试更换关键词，或切换「已归档」范围继续搜索。"
            state.value.showArchived -> "在会话右侧菜单中选择「归档」，即可将低频会话收纳到此处。"
            else -> "点击下方按钮创建首条会话，发送首条消息后将自动提取前 20 字生成标题。"
        }

        // actionLabel and onAction use the same condition, so both are null together while
        // searching or viewing archived sessions; a query of only spaces counts as blank and keeps
        // the action.
        SiqiEmptyState(
            title = title,
            subtitle = subtitle,
            icon = Icons.Outlined.ChatBubbleOutline,
            actionLabel = if (!state.value.showArchived && state.value.searchQuery.isBlank()) {
                "创建首条会话"
            } else null,
            onAction = if (!state.value.showArchived && state.value.searchQuery.isBlank()) {
                { viewModel.createNewSession(onOpenChat, onShowMessage) }
            } else null
        )
    }
}
