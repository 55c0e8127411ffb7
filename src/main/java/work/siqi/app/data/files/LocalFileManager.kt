/*
 * Entry point for the file browser: owns the app workspace and internal storage roots, SAF grants
 * and media permissions, and runs each file operation from the LocalFileManager*.kt files on the
 * IO dispatcher.
 */
package work.siqi.app.data.files

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import work.siqi.app.core.DispatcherProvider

@Singleton
class LocalFileManager @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val dispatchers: DispatcherProvider,
) {
    /** The app-private workspace under filesDir, created on first access. */
    val appWorkspaceDir: File
        get() = File(context.filesDir, "workspace").also { it.mkdirs() }

    /** Root of shared internal storage. */
    val internalRootDir: File
        get() = Environment.getExternalStorageDirectory()

    /** Trees this app holds a persisted read grant for, named by their document names. */
    fun getPersistedSafRoots(): List<PersistedSafRoot> =
        context.contentResolver.persistedUriPermissions
            .filter { it.isReadPermission }
            .map { PersistedSafRoot(it.uri, safDisplayName(it.uri)) }

    /** Keeps read and write access to [treeUri] across restarts. */
    fun persistSafTreePermission(treeUri: Uri): Result<PersistedSafRoot> = runCatching {
        context.contentResolver.takePersistableUriPermission(
            treeUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        PersistedSafRoot(treeUri, safDisplayName(treeUri))
    }

    private fun safDisplayName(treeUri: Uri): String =
        DocumentFile.fromTreeUri(context, treeUri)?.name ?: treeUri.lastPathSegment ?: treeUri.toString()

    /** All-files access on Android 11+, READ_EXTERNAL_STORAGE before. */
    fun hasAllFilesAccess(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            granted(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    /**
     * From Android 13 each media category has its own permission (images and videos also accept
     * partial selected-media access on 14+); other filters need any one of them.
     */
    fun hasMediaReadPermission(filter: FileCategoryFilter): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return granted(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        val selected = Build.VERSION.SDK_INT >= 34 && granted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        val images = granted(Manifest.permission.READ_MEDIA_IMAGES)
        val video = granted(Manifest.permission.READ_MEDIA_VIDEO)
        val audio = granted(Manifest.permission.READ_MEDIA_AUDIO)
        return when (filter) {
            FileCategoryFilter.IMAGE -> images || selected
            FileCategoryFilter.VIDEO -> video || selected
            FileCategoryFilter.AUDIO -> audio
            else -> images || video || audio || selected
        }
    }

    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    suspend fun listLocalDirectory(dir: File, source: FileBrowseSource): Result<List<ManagedFileItem>> =
        withContext(dispatchers.io) { work.siqi.app.data.files.listLocalDirectory(dir, source) }

    /**
     * The root is the granted tree; deeper entries are child documents of that tree, which also
     * open as trees so that their children can be listed.
     */
    suspend fun listSafDirectory(treeUri: Uri, isRoot: Boolean): Result<List<ManagedFileItem>> =
        withContext(dispatchers.io) {
            listSafDirectory(context, isTreeUri = isRoot || DocumentsContract.isTreeUri(treeUri), directoryUri = treeUri)
        }

    suspend fun queryMediaStore(filter: FileCategoryFilter, limit: Int = 500): Result<List<ManagedFileItem>> =
        withContext(dispatchers.io) { queryMediaStore(context, filter, limit) }

    suspend fun createLocalFolder(parentDir: File, folderName: String): Result<File> =
        withContext(dispatchers.io) { work.siqi.app.data.files.createLocalFolder(folderName, parentDir) }

    suspend fun createSafFolder(parentTreeUri: Uri, folderName: String): Result<DocumentFile> =
        withContext(dispatchers.io) { createSafFolder(folderName, this@LocalFileManager, parentTreeUri) }

    suspend fun createSampleTextFile(targetDir: File, fileName: String, text: String): Result<File> =
        withContext(dispatchers.io) { work.siqi.app.data.files.createSampleTextFile(fileName, targetDir, text) }

    suspend fun renameItem(item: ManagedFileItem, newName: String): Result<Unit> =
        withContext(dispatchers.io) { renameItem(context, item, newName) }

    suspend fun deleteItem(item: ManagedFileItem): Result<Unit> =
        withContext(dispatchers.io) { deleteItem(item, this@LocalFileManager) }

    suspend fun copyOrMoveDirect(
        sourceItem: ManagedFileItem,
        targetLocalDir: File?,
        targetSafDirUri: Uri?,
        isMove: Boolean,
    ): Result<Unit> = withContext(dispatchers.io) {
        copyOrMoveDirect(sourceItem, this@LocalFileManager, targetLocalDir, targetSafDirUri, isMove)
    }

    /**
     * Opens the item in another app: content URIs are passed as they are, local files through
     * the FileProvider (which serves filesDir and cacheDir only).
     */
    fun openWithSystemIntent(item: ManagedFileItem): Result<Unit> = runCatching {
        val uri = item.contentUri
            ?: item.localPath?.let { FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, File(it)) }
            ?: error("无法识别文件位置")
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, item.mimeType.ifBlank { "*/*" })
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        /** Matches the provider authority declared in the manifest. */
        private const val FILE_PROVIDER_AUTHORITY = "work.siqi.app.fileprovider"

        private val ARCHIVE_EXTENSIONS = setOf("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz")
        private val DOCUMENT_EXTENSIONS = setOf(
            "txt", "md", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "csv", "json", "xml",
            "html", "htm", "rtf", "odt", "ods", "odp", "epub", "log",
        )

        /** MIME type from the file extension, or application/octet-stream when unknown. */
        fun guessMimeType(name: String): String {
            val ext = name.substringAfterLast('.', "").lowercase()
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
        }

        /** Category from the MIME type and extension; files of no known kind fall under ALL. */
        fun classifyCategory(name: String, mime: String): FileCategoryFilter {
            val ext = name.substringAfterLast('.', "").lowercase()
            return when {
                mime.startsWith("image/") -> FileCategoryFilter.IMAGE
                mime.startsWith("video/") -> FileCategoryFilter.VIDEO
                mime.startsWith("audio/") -> FileCategoryFilter.AUDIO
                ext == "apk" || mime == "application/vnd.android.package-archive" -> FileCategoryFilter.APK
                ext in ARCHIVE_EXTENSIONS -> FileCategoryFilter.ARCHIVE
                ext in DOCUMENT_EXTENSIONS || mime.startsWith("text/") -> FileCategoryFilter.DOCUMENT
                else -> FileCategoryFilter.ALL
            }
        }
    }
}
