/*
 * Copies one non-directory file from a local path or content URI into a local directory or a SAF
 * tree. For a move, it then deletes the source through the manager. runCatching turns every
 * failure into a failed Result.
 */
package work.siqi.app.data.files

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

internal suspend fun copyOrMoveDirect(
    item: ManagedFileItem,
    manager: LocalFileManager,
    targetLocalDir: File?,
    targetSafTreeUri: Uri?,
    move: Boolean,
) = runCatching {
    require(!item.isDirectory) { "当前仅支持单文件复制/移动" }

    val input = when {
        item.localPath != null -> FileInputStream(File(item.localPath))
        item.contentUri != null -> manager.context.contentResolver.openInputStream(item.contentUri)
        else -> null
    } ?: error("无法打开源文件读取流")
    // Deletes the target created below when the copy into it fails part-way.
    var deletePartialTarget: (() -> Unit)? = null

    val output = runCatching { when {
        targetLocalDir != null -> {
            if (!targetLocalDir.exists()) {
                targetLocalDir.mkdirs()
            }
            // Prefix a timestamp instead of overwriting an existing file.
            val dest = File(targetLocalDir, item.name).let { candidate ->
                if (candidate.exists()) File(targetLocalDir, "${System.currentTimeMillis()}_${item.name}") else candidate
            }
            deletePartialTarget = { dest.delete() }
            FileOutputStream(dest)
        }

        // The local directory wins when both targets are given. For a SAF tree, a blank MIME type
        // falls back to application/octet-stream.
        targetSafTreeUri != null -> {
            val tree = DocumentFile.fromTreeUri(manager.context, targetSafTreeUri)
                ?: error("无法访问目标 SAF 目录")
            val createFile = tree.createFile(item.mimeType.ifBlank { "application/octet-stream" }, item.name)
                ?: error("目标 SAF 目录拒绝创建文件")
            deletePartialTarget = { createFile.delete() }
            manager.context.contentResolver.openOutputStream(createFile.uri)
        }

        else -> null
    } }.onFailure { input.close() }.getOrThrow() ?: run {
        // The input stream is opened before the output, so it must be closed here or it leaks when
        // no writer is available.
        input.close()
        error("无法打开目标文件写入流")
    }

    try {
        input.use { source ->
            output.use { sink ->
                source.copyTo(sink, 32768)
            }
        }
    } catch (e: Exception) {
        deletePartialTarget?.let { runCatching(it) }
        throw e
    }

    // The source is deleted only after the copy has finished and both streams are closed, so a
    // failed copy never removes it.
    if (move) {
        manager.deleteItem(item).getOrThrow()
    }
    Unit
}
