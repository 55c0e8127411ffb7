/*
 * Builds the top bar's icon buttons from the current FilesUiState: up, new note, new folder and
 * refresh. The two dialog buttons only set their flags to true, and the caller owns and reads
 * those states to show the dialogs. Each check reads state.value, so the set of buttons follows
 * the current source and navigation position.
 */
package work.siqi.app.ui.files

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.NoteAdd
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import work.siqi.app.data.files.FileBrowseSource

@Composable
internal fun RowScope.FilesScreenTopBarActions(
    viewModel: FilesViewModel,
    state: State<FilesUiState>,
    showNewNoteDialog: MutableState<Boolean>,
    showNewFolderDialog: MutableState<Boolean>,
) {
    if (state.value.canNavigateUp) {
        // Keyed on viewModel, remember keeps one FilesScreenNavigateUp across recompositions and
        // makes a new one only when viewModel changes.
        val navigateUp = remember(viewModel) { FilesScreenNavigateUp(viewModel) }
        IconButton(
            onClick = navigateUp,
            content = { Icon(Icons.Default.ArrowUpward, contentDescription = "上级") },
        )
    }
    // New note is offered only for the app-private source.
    if (state.value.source == FileBrowseSource.APP_PRIVATE) {
        IconButton(
            onClick = { showNewNoteDialog.value = true },
            content = { Icon(Icons.AutoMirrored.Filled.NoteAdd, contentDescription = "新建笔记") },
        )
    }
    // New folder shows for every source except the media store, so APP_PRIVATE gets both creation
    // buttons.
    if (state.value.source != FileBrowseSource.MEDIA_STORE) {
        IconButton(
            onClick = { showNewFolderDialog.value = true },
            content = { Icon(Icons.Default.CreateNewFolder, contentDescription = "新建文件夹") },
        )
    }
    // Refresh is always shown, whatever the source or position.
    IconButton(
        onClick = { viewModel.refresh() },
        content = { Icon(Icons.Default.Refresh, contentDescription = "刷新文件") },
    )
}
