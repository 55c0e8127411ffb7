/*
 * Reads MediaStore rows newest first and turns up to limit of them into ManagedFileItem entries
 * with per-row content URIs. The filter picks the image, video or audio table for those categories
 * and the general external Files collection otherwise. Each row is then reclassified and dropped
 * unless it matches a filter other than ALL.
 */
package work.siqi.app.data.files

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

internal fun queryMediaStore(
    context: Context,
    filter: FileCategoryFilter,
    limit: Int,
): Result<List<ManagedFileItem>> = runCatching {
    val results = mutableListOf<ManagedFileItem>()
    val collection: Uri = when (filter) {
        FileCategoryFilter.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        FileCategoryFilter.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        FileCategoryFilter.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        else -> MediaStore.Files.getContentUri("external")
    }
    val projection = arrayOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.DATE_MODIFIED,
        MediaStore.MediaColumns.MIME_TYPE,
    )
    // query may return null, in which case the cursor block is skipped and an empty list is
    // returned.
    context.contentResolver.query(
        collection,
        projection,
        null,
        null,
        "${MediaStore.MediaColumns.DATE_MODIFIED} DESC",
    )?.use { cursor ->
        val idCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
        val nameCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
        val sizeCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
        val dateCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)
        val mimeCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
        // A limit of zero or less yields an empty list, since the size check fails before any row
        // is kept.
        while (cursor.moveToNext() && results.size < limit) {
            val id = cursor.getLong(idCol)
            // Rows without a display name are skipped and do not count toward the limit.
            val name = cursor.getString(nameCol) ?: continue
            val mime = cursor.getString(mimeCol) ?: LocalFileManager.guessMimeType(name)
            val category = LocalFileManager.classifyCategory(name, mime)
            if (filter != FileCategoryFilter.ALL && category != filter) continue
            // Appending the row id to the queried collection URI gives the item's own content URI.
            val uri = ContentUris.withAppendedId(collection, id)
            results += ManagedFileItem(
                id = "media:$uri",
                name = name,
                isDirectory = false,
                sizeBytes = cursor.getLong(sizeCol),
                // DATE_MODIFIED is stored in seconds
                lastModifiedMs = cursor.getLong(dateCol) * 1000L,
                mimeType = mime,
                category = category,
                source = FileBrowseSource.MEDIA_STORE,
                contentUri = uri,
                canWrite = true,
            )
        }
    }
    results
}
