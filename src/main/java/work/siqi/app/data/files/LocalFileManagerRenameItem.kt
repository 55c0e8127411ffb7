/*
 * Renames an item in place through java.io.File when it has a local path, or through DocumentFile
 * for SAF items, and fails for anything else.
 */
package work.siqi.app.data.files

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import java.io.File

internal fun renameItem(
    context: Context,
    item: ManagedFileItem,
    newName: String,
): Result<Unit> = runCatching {
    val trimmed = newName.trim()
    // Blank names and names containing a slash fail, since a slash would point into another
    // directory.
    require(trimmed.isNotEmpty() && !trimmed.contains('/')) { "新名称不能为空且不能包含斜杠" }
    val localPath = item.localPath
    // A local path takes priority over any content URI.
    if (localPath != null) {
        val source = File(localPath)
        val target = File(source.parentFile, trimmed)
        if (target.exists()) error("同目录下已存在同名文件：$trimmed")
        if (!source.renameTo(target)) {
            error("重命名失败，请检查存储写入权限")
        }
        return@runCatching
    }
    val targetUri = item.contentUri
    if (item.source == FileBrowseSource.SAF_TREE && targetUri != null) {
        val doc = DocumentFile.fromTreeUri(context, targetUri) ?: error("无法定位 SAF 文件")
        if (!doc.renameTo(trimmed)) {
            error("SAF 文档重命名失败（部分存储提供方不支持原地改名）")
        }
        return@runCatching
    }
    throw UnsupportedOperationException("MediaStore 媒体条目请在「内部存储」或「SAF 目录」中执行重命名")
}
