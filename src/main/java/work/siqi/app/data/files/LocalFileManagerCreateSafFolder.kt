/*
 * Creates a folder in a SAF tree after trimming the name and rejecting blank or slash-containing
 * names. It returns the new DocumentFile, or a failed Result.
 */
package work.siqi.app.data.files

import android.net.Uri
import androidx.documentfile.provider.DocumentFile

internal suspend fun createSafFolder(
    folderName: String,
    manager: LocalFileManager,
    parentTreeUri: Uri,
) = runCatching {
    val name = folderName.trim()
    require(name.isNotEmpty() && !name.contains('/')) { "文件夹名称不合法" }
    val safRoot = DocumentFile.fromTreeUri(manager.context, parentTreeUri) ?: error("无法访问目标 SAF 目录")
    safRoot.createDirectory(name) ?: error("在 SAF 目录中创建文件夹失败")
}
