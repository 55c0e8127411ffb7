/*
 * One row of the file list: an icon by kind, the name, size and modification time, and a more
 * button whose dropdown offers the per-item actions through FileItemRowMenu. Tapping the row runs
 * onOpen, which enters folders and opens files.
 */
package work.siqi.app.ui.files

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.Android
import androidx.compose.material.icons.outlined.AudioFile
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.FolderZip
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.data.files.FileCategoryFilter
import work.siqi.app.data.files.ManagedFileItem
import work.siqi.app.ui.theme.SiqiListRow

@Composable
internal fun FileItemRow(
    item: ManagedFileItem,
    onOpen: () -> Unit,
    onDetail: () -> Unit,
    onOpenWith: () -> Unit,
    onRename: () -> Unit,
    onCopy: () -> Unit,
    onMove: () -> Unit,
    onDelete: () -> Unit,
) {
    val menuExpanded = remember { mutableStateOf(false) }
    // Folders show only their modification time; their size is not meaningful.
    val subtitle = if (item.isDirectory) {
        "文件夹 · ${AndroidUiHelper.formatTimestamp(item.lastModifiedMs)}"
    } else {
        "${AndroidUiHelper.formatByteSize(item.sizeBytes)} · ${AndroidUiHelper.formatTimestamp(item.lastModifiedMs)}"
    }
    SiqiListRow(
        title = item.name,
        subtitle = subtitle,
        icon = fileIcon(item),
        trailingContent = {
            Box {
                IconButton(onClick = { menuExpanded.value = true }) {
                    Icon(Icons.Outlined.MoreVert, contentDescription = "更多操作")
                }
                DropdownMenu(
                    expanded = menuExpanded.value,
                    onDismissRequest = { menuExpanded.value = false },
                ) {
                    FileItemRowMenu(
                        item = item,
                        onOpenWith = onOpenWith,
                        onDetail = onDetail,
                        onRename = onRename,
                        onCopy = onCopy,
                        onMove = onMove,
                        onDelete = onDelete,
                        menuExpanded = menuExpanded,
                    )
                }
            }
        },
        onClick = onOpen,
    )
}

private fun fileIcon(item: ManagedFileItem): ImageVector = when {
    item.isDirectory -> Icons.Outlined.Folder
    item.category == FileCategoryFilter.IMAGE -> Icons.Outlined.Image
    item.category == FileCategoryFilter.VIDEO -> Icons.Outlined.Movie
    item.category == FileCategoryFilter.AUDIO -> Icons.Outlined.AudioFile
    item.category == FileCategoryFilter.DOCUMENT -> Icons.Outlined.Description
    item.category == FileCategoryFilter.ARCHIVE -> Icons.Outlined.FolderZip
    item.category == FileCategoryFilter.APK -> Icons.Outlined.Android
    else -> Icons.AutoMirrored.Outlined.InsertDriveFile
}
