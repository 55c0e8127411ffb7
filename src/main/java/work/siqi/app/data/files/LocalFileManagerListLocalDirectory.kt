/*
 * Lists the direct children of a java.io.File directory as ManagedFileItem entries tagged with the
 * caller's source, returning any failure inside the Result.
 */
package work.siqi.app.data.files

import java.io.File

internal fun listLocalDirectory(
    dir: File,
    source: FileBrowseSource,
): Result<List<ManagedFileItem>> = runCatching {
    // A missing path or a plain file fails here as an IllegalStateException inside the Result.
    check(dir.exists() && dir.isDirectory) { "目录不存在或无法读取：${dir.absolutePath}" }
    // listFiles gives null when the directory cannot be read, and that case is reported as a
    // SecurityException.
    val children = dir.listFiles()?.toList()
        ?: throw SecurityException("系统拒绝读取目录 ${dir.absolutePath}，请先授予存储权限或改用 SAF 目录选择")
    children.map { file ->
        val mime = if (file.isDirectory) "inode/directory" else LocalFileManager.guessMimeType(file.name)
        ManagedFileItem(
            id = "local:${file.absolutePath}",
            name = file.name,
            isDirectory = file.isDirectory,
            sizeBytes = if (file.isDirectory) 0L else file.length(),
            lastModifiedMs = file.lastModified(),
            mimeType = mime,
            category = if (file.isDirectory) FileCategoryFilter.ALL else LocalFileManager.classifyCategory(file.name, mime),
            source = source,
            localPath = file.absolutePath,
            canWrite = file.canWrite(),
        )
    }
}
