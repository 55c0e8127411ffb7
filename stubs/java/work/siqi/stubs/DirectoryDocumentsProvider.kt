/*
 * Stand-in for the DocumentsProvider behind a folder the user grants through the system picker
 * (ACTION_OPEN_DOCUMENT_TREE): it answers the DocumentsContract document and child-document URIs
 * of one tree, serving a real directory of this machine, [baseDir]. Document ids are "root" and
 * "root/<relative path>". It is a plain ContentProvider because Robolectric's content resolver
 * hands queries on with the old five-argument query, which DocumentsProvider refuses; only those
 * queries, the calls the app's DocumentFile listing makes, are answered.
 */
package work.siqi.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException

class DirectoryDocumentsProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        val documentId = DocumentsContract.getDocumentId(uri)
        val cursor = MatrixCursor(projection ?: DEFAULT_COLUMNS)
        if (uri.lastPathSegment == "children") {
            fileOf(documentId).listFiles().orEmpty().sortedBy { it.name }.forEach { child ->
                addRow(cursor, "$documentId/${child.name}", child)
            }
        } else {
            addRow(cursor, documentId, fileOf(documentId))
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    private fun fileOf(documentId: String): File {
        if (documentId != ROOT_ID && !documentId.startsWith("$ROOT_ID/")) throw FileNotFoundException(documentId)
        val file = File(baseDir, documentId.removePrefix(ROOT_ID).trimStart('/'))
        if (!file.exists()) throw FileNotFoundException(documentId)
        return file
    }

    private fun addRow(cursor: MatrixCursor, documentId: String, file: File) {
        val mime = if (file.isDirectory) {
            Document.MIME_TYPE_DIR
        } else {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "application/octet-stream"
        }
        val flags = Document.FLAG_SUPPORTS_WRITE or Document.FLAG_SUPPORTS_DELETE or
            (if (file.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE else 0)
        cursor.newRow()
            .add(Document.COLUMN_DOCUMENT_ID, documentId)
            .add(Document.COLUMN_DISPLAY_NAME, if (documentId == ROOT_ID) baseDir.name else file.name)
            .add(Document.COLUMN_MIME_TYPE, mime)
            .add(Document.COLUMN_SIZE, if (file.isDirectory) 0L else file.length())
            .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
            .add(Document.COLUMN_FLAGS, flags)
    }

    companion object {
        const val AUTHORITY = "work.siqi.stubs.documents"
        const val ROOT_ID = "root"

        /** The directory served as the tree; set it before the provider is queried. */
        lateinit var baseDir: File

        private val DEFAULT_COLUMNS = arrayOf(
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS,
        )
    }
}
