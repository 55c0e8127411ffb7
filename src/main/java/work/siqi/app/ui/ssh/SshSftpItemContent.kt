/*
 * Renders the SFTP entry at a given index as one list row. Directories are tappable and call
 * onEnterDir; files instead get a trailing button that calls onDownload. The row shows the entry
 * name, with permissions and either a directory label or a formatted size beneath.
 */
package work.siqi.app.ui.ssh

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import work.siqi.app.core.ssh.SftpRemoteEntry
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.ui.theme.SiqiListRow

/**
 * SFTP 列表行内容（对应 [androidx.compose.foundation.lazy.items] 的 `itemContent`）。
 */
private class SshSftpItemContent(
    private val items: List<SftpRemoteEntry>,
    private val onEnterDir: (SftpRemoteEntry) -> Unit,
    private val onDownload: (SftpRemoteEntry) -> Unit,
) {
    @Composable
    /** 目录可点击进入，文件在行尾显示下载按钮。 */
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val e = items[index]
        val name = e.name
        // Joins permissions and the type label with a middle dot.
        val detail = "${e.permissions} · ${
            if (e.isDirectory) {
                "目录"
            } else {
                AndroidUiHelper.formatByteSize(e.sizeBytes)
            }
        }"
        SiqiListRow(
            title = name,
            supporting = detail,
            icon = if (e.isDirectory) Icons.Outlined.Folder else Icons.AutoMirrored.Outlined.InsertDriveFile,
            onClick = if (e.isDirectory) {
                { onEnterDir(e) }
            } else {
                // Files have no row click, so the download button is their only action.
                null
            },
            trailing = if (!e.isDirectory) {
                {
                    // The lambda captures this row's entry, so each button downloads its own file.
                    IconButton(onClick = { onDownload(e) }) {
                        Icon(Icons.Outlined.Download, contentDescription = "下载到本地")
                    }
                }
            } else {
                // Directories get no trailing slot.
                null
            },
        )
    }
}
