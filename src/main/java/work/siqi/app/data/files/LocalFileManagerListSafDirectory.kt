/*
 * Lists the children of a Storage Access Framework document as ManagedFileItem entries, opening it
 * as a tree or as a single document depending on isTreeUri.
 */
package work.siqi.app.data.files

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile

internal fun listSafDirectory(
    context: Context,
    isTreeUri: Boolean,
    directoryUri: Uri,
): Result<List<ManagedFileItem>> = runCatching {
    // Either factory may return null, and error() turns that into a failed Result.
    val tree = if (isTreeUri) {
        DocumentFile.fromTreeUri(context, directoryUri)
    } else {
        DocumentFile.fromSingleUri(context, directoryUri)
    } ?: error("无法打开已授权的 SAF 目录")

    tree.listFiles().map { doc ->
        val name = doc.name ?: "未命名"
        // Directories get a fixed MIME type, while files use the provider's reported type and fall
        // back to guessing from the name.
        val mime = when {
            doc.isDirectory -> "inode/directory"
            else -> doc.type ?: LocalFileManager.guessMimeType(name)
        }
        ManagedFileItem(
            id = "saf:${doc.uri}",
            name = name,
            isDirectory = doc.isDirectory,
            sizeBytes = if (doc.isDirectory) 0L else doc.length(),
            lastModifiedMs = doc.lastModified(),
            mimeType = mime,
            category = if (doc.isDirectory) FileCategoryFilter.ALL else LocalFileManager.classifyCategory(name, mime),
            source = FileBrowseSource.SAF_TREE,
            contentUri = doc.uri,
            canWrite = doc.canWrite(),
        )
    }
}
