/*
 * Holds one listed file or folder, reachable by local path, content URI, or both.
 */
package work.siqi.app.data.files

import android.net.Uri

data class ManagedFileItem(
    val id: String,
    val name: String,
    val isDirectory: Boolean,
    val sizeBytes: Long,
    val lastModifiedMs: Long,
    val mimeType: String,
    val category: FileCategoryFilter,
    val source: FileBrowseSource,
    val localPath: String? = null,
    val contentUri: Uri? = null,
    val canWrite: Boolean = true,
) {
    /**
     * Uses localPath if set, else the URI text, else an empty string.
     */
    val displayLocation: String
        get() = localPath ?: contentUri?.toString().orEmpty()
}
