/*
 * Deletes an item using the first location it has: a local path, a SAF tree document, or a plain
 * content URI removed through the content resolver. Any failed deletion becomes a failed Result.
 */
package work.siqi.app.data.files

import androidx.documentfile.provider.DocumentFile
import java.io.File

internal suspend fun deleteItem(item: ManagedFileItem, manager: LocalFileManager) = runCatching {
    when {
        item.localPath != null -> {
            val file = File(item.localPath)
            val deleted = if (file.isDirectory) file.deleteRecursively() else file.delete()
            check(deleted) { "删除失败，请检查存储权限或文件占用状态" }
        }

        // A SAF item also has a content URI, so it must be matched here before the generic
        // content-URI branch below.
        item.source == FileBrowseSource.SAF_TREE && item.contentUri != null -> {
            val file = DocumentFile.fromSingleUri(manager.context, item.contentUri)
                ?: error("无法定位 SAF 文件")
            check(file.delete()) { "SAF 删除失败，可能缺少写入授权" }
        }

        item.contentUri != null -> {
            val deletedCount = manager.context.contentResolver.delete(item.contentUri, null, null)
            check(deletedCount > 0) { "系统分区存储限制删除其他应用创建的媒体文件，请通过「内部存储」或「SAF 目录」操作" }
        }

        else -> error("无法识别待删除文件位置")
    }
    Unit
}
