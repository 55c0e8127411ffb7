/*
 * Shows a placeholder whose title tells an empty history apart from a search that matched nothing.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import work.siqi.app.ui.theme.SiqiEmptyState

// Shown when the list is empty; the title depends on whether a search query is active.
@Composable
internal fun LazyItemScope.ClipboardEmptyStateItem(
    stateDelegate: State<ClipboardHistoryUiState>
) {
// isBlank treats a query made only of spaces as no search, so the empty-history title still shows.
SiqiEmptyState(
    title = if (stateDelegate.value.query.isBlank()
    ) {
        "暂无剪贴板历史"
    } else {
        "未找到匹配记录"
    },
    message = "开启前台监听或点击「立即捕获当前系统剪贴板」即可开始记录，上限 200 条自动淘汰旧项。"
)
}
