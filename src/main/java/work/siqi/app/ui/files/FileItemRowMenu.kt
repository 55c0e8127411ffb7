/*
 * Fills a dropdown column with actions for one file entry. Every item first collapses the menu
 * through menuExpanded, then runs its callback. Directories get only details, rename and delete,
 * while open-with, copy-to and move-to are shown for regular files only.
 */
package work.siqi.app.ui.files

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import work.siqi.app.data.files.ManagedFileItem

@Composable
internal fun ColumnScope.FileItemRowMenu(
    item: ManagedFileItem,
    onOpenWith: () -> Unit,
    onDetail: () -> Unit,
    onRename: () -> Unit,
    onCopy: () -> Unit,
    onMove: () -> Unit,
    onDelete: () -> Unit,
    menuExpanded: MutableState<Boolean>,
) {
    // Open-with is left out for directories, and when shown it sits at the top of the menu.
    if (!item.isDirectory) {
        // The menu is marked closed before the callback runs, so it stays closed whatever the
        // callback then shows.
        DropdownMenuItem(
            text = { Text("打开方式") },
            onClick = {
                menuExpanded.value = false
                onOpenWith()
            },
        )
    }
    DropdownMenuItem(
        text = { Text("详细信息") },
        onClick = {
            menuExpanded.value = false
            onDetail()
        },
    )
    DropdownMenuItem(
        text = { Text("重命名") },
        onClick = {
            menuExpanded.value = false
            onRename()
        },
    )
    // Copy and move share one directory check, so they appear or disappear together.
    if (!item.isDirectory) {
        DropdownMenuItem(
            text = { Text("复制到") },
            onClick = {
                menuExpanded.value = false
                onCopy()
            },
        )
        DropdownMenuItem(
            text = { Text("移动到") },
            onClick = {
                menuExpanded.value = false
                onMove()
            },
        )
    }
    // Delete is always last and is shown for both files and directories.
    DropdownMenuItem(
        text = { Text("删除") },
        onClick = {
            menuExpanded.value = false
            onDelete()
        },
    )
}
