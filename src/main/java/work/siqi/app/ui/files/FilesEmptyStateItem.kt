/*
 * Builds the empty-state body shown inside a lazy list when there are no files to show, choosing
 * its texts and button from the current FilesUiState. Its action button either opens the system
 * SAF directory picker or asks FilesViewModel to reload, depending on the browse source.
 */
package work.siqi.app.ui.files

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import work.siqi.app.data.files.FileBrowseSource
import work.siqi.app.ui.theme.SiqiEmptyState

internal class FilesEmptyStateItem(
    private val state: State<FilesUiState>,
    private val safTreeLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val viewModel: FilesViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Shadows the constructor field with a snapshot of the value; reading it here makes the
        // item recompose when the UI state changes.
        val state = state.value
        // Title and subtitle need both SAF_TREE and no granted roots, but the button text checks
        // only the source. So SAF_TREE with one granted root and no matches gets the generic texts
        // plus the picker button.
        SiqiEmptyState(
            title = if (state.source == FileBrowseSource.SAF_TREE && state.persistedSafRoots.isEmpty()) "尚未授权 SAF 目录" else "当前视图暂无匹配文件",
            subtitle = if (state.source == FileBrowseSource.SAF_TREE && state.persistedSafRoots.isEmpty()) "点击下方按钮调用 Android Storage Access Framework 授权任意外部目录，安全读写且免全局存储权限。" else "可调整类型筛选、清空搜索关键词，或新建文件夹与示例文档。",
            icon = Icons.Outlined.FolderOpen,
            actionText = if (state.source == FileBrowseSource.SAF_TREE) "选择 SAF 目录" else "刷新列表",
            onAction = {
                // Reads the current source at click time, not the one from composition
                if (this@FilesEmptyStateItem.state.value.source == FileBrowseSource.SAF_TREE) {
                    // Passing null gives the picker no starting location; the chosen tree Uri
                    // comes back through the launcher's own result callback, not here.
                    safTreeLauncher.launch(null)
                } else {
                    viewModel.refresh()
                }
            },
        )
    }
}
