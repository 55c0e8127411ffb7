/*
 * Copies or moves one file in the background as a WorkManager job, reading from a local path or
 * content URI and writing into a local directory or document tree. doWork reads its parameters
 * from inputData and opens the source. It then opens a target stream through the helpers below and
 * pumps bytes in 64 KiB chunks, publishing a percentage via setProgress. The same task id is
 * upserted into TaskRepository three times in sequence: as running, then as succeeded, failed or
 * cancelled. For a move, the source is deleted only after both streams have been closed.
 */
package work.siqi.app.worker

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.domain.model.TaskRecord
import work.siqi.app.domain.model.TaskStatus
import work.siqi.app.domain.repository.TaskRepository

/**
 * Hilt supplies the Context and WorkerParameters through assisted injection, and TaskRepository
 * comes from the graph, so the class must be created by the Hilt worker factory.
 */
@HiltWorker
class FileOperationWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val taskRepository: TaskRepository,
) : CoroutineWorker(appContext, workerParams) {
    /** Deletes the target that openTargetOutput created, until the copy into it has completed. */
    private var deletePartialTarget: (() -> Unit)? = null

    /**
     * Runs entirely on Dispatchers.IO because every step is blocking file or provider I/O.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val operation = inputData.getString(KEY_OPERATION) ?: OP_COPY
        val sourceType = inputData.getString(KEY_SOURCE_TYPE) ?: TYPE_LOCAL
        val sourceLocation = inputData.getString(KEY_SOURCE_LOCATION).orEmpty()
        val sourceName = inputData.getString(KEY_SOURCE_NAME) ?: "文件"
        val sourceMime = inputData.getString(KEY_SOURCE_MIME)
            ?: "application/octet-stream"
        // A value of -1 means the size is unknown; the progress calculation and the summary text
        // both accept it.
        val totalBytes = inputData.getLong(KEY_TOTAL_BYTES, -1L)
        val targetType = inputData.getString(KEY_TARGET_TYPE) ?: TYPE_LOCAL
        val targetDirLocation = inputData.getString(KEY_TARGET_DIR_LOCATION).orEmpty()
        val actionLabel = if (operation == OP_MOVE) "移动" else "复制"
        // A fresh random id per run, reused for every upsert below, so the repository updates one
        // record rather than adding new ones.
        val taskId = "file-op-${UUID.randomUUID()}"
        val now = System.currentTimeMillis()

        // Validation happens before any task record is written, so invalid input leaves no trace
        // in the repository.
        if (sourceLocation.isBlank() || targetDirLocation.isBlank()) {
            return@withContext Result.failure(
                workDataOf(KEY_ERROR to "源路径或目标目录无效"),
            )
        }

        // workRequestId ties the record to this WorkManager request, so it can be looked up from
        // the task list.
        taskRepository.upsertTask(
            TaskRecord(
                id = taskId,
                title = "${actionLabel}文件：$sourceName",
                category = "文件管理",
                status = TaskStatus.RUNNING,
                progress = 0,
                summary = "正在后台${actionLabel}（${AndroidUiHelper.formatByteSize(totalBytes)}）…",
                createdAt = now,
                updatedAt = now,
                workRequestId = id.toString(),
            ),
        )

        // Declared outside try so the success path and final progress can report it after the
        // streams close.
        var copiedBytes = 0L
        try {
            val input: InputStream = openSourceInput(sourceType, sourceLocation)
                ?: error("无法读取源文件：$sourceName")
            input.use { rawInput ->
                val output: OutputStream = openTargetOutput(
                    targetType = targetType,
                    targetDirLocation = targetDirLocation,
                    fileName = sourceName,
                    mimeType = sourceMime,
                ) ?: error("无法在目标目录创建输出文件：$sourceName")
                output.use { rawOutput ->
                    val buffer = ByteArray(64 * 1024)
                    // Starting at -1 guarantees the first computed value is published.
                    var lastProgress = -1
                    while (true) {
                        // Checked before every read, so cancellation takes effect within one 64
                        // KiB chunk; the catch block below turns this into a CANCELLED record.
                        if (isStopped) {
                            throw IllegalStateException("任务已被用户取消")
                        }
                        val read = rawInput.read(buffer)
                        // A read of 0 is treated like end of stream, so a stream that returns 0
                        // ends the copy early instead of spinning.
                        if (read <= 0) break
                        rawOutput.write(buffer, 0, read)
                        copiedBytes += read
                        // Unknown size reports a fixed midpoint; known size stays below 100 until done.
                        val progress = if (totalBytes <= 0L) {
                            50
                        } else {
                            ((copiedBytes * 100L) / totalBytes).toInt().coerceIn(0, 99)
                        }
                        // Publishes only when the integer percent changes. For example, with
                        // totalBytes 10,000,000, each 64 KiB chunk adds about 0.65%, so roughly
                        // every other chunk reports.
                        if (progress != lastProgress) {
                            lastProgress = progress
                            setProgress(
                                workDataOf(
                                    KEY_PROGRESS to progress,
                                    KEY_FILE_NAME to sourceName,
                                    KEY_OPERATION to operation,
                                    KEY_COPIED_BYTES to copiedBytes,
                                    KEY_TOTAL_BYTES to totalBytes,
                                ),
                            )
                        }
                    }
                    // Flushed explicitly before use closes the stream.
                    rawOutput.flush()
                }
            }

            // Runs after both use blocks, so the source is deleted only once the full copy has
            // been written and closed.
            deletePartialTarget = null
            if (operation == OP_MOVE) {
                deleteSourceAfterMove(sourceType, sourceLocation)
            }

            // Reports copiedBytes as the total so observers see matching numbers at 100%, even
            // when the declared size was -1 or differed.
            setProgress(
                workDataOf(
                    KEY_PROGRESS to 100,
                    KEY_FILE_NAME to sourceName,
                    KEY_OPERATION to operation,
                    KEY_COPIED_BYTES to copiedBytes,
                    KEY_TOTAL_BYTES to copiedBytes,
                ),
            )

            // createdAt keeps the original start time; only updatedAt moves forward.
            taskRepository.upsertTask(
                TaskRecord(
                    id = taskId,
                    title = "${actionLabel}文件：$sourceName",
                    category = "文件管理",
                    status = TaskStatus.SUCCEEDED,
                    progress = 100,
                    summary = "已$actionLabel ${AndroidUiHelper.formatByteSize(copiedBytes)}",
                    createdAt = now,
                    updatedAt = System.currentTimeMillis(),
                    workRequestId = id.toString(),
                ),
            )

            Result.success(
                workDataOf(
                    KEY_FILE_NAME to sourceName,
                    KEY_OPERATION to operation,
                    KEY_COPIED_BYTES to copiedBytes,
                ),
            )
        } catch (exception: Exception) {
            // Exceptions from error(...) or the cancellation check carry their own message; other
            // exceptions without one fall back to a generic text.
            val failureMessage = exception.message ?: "文件后台${actionLabel}失败"
            // A stopped or failed copy removes its partly written target instead of leaving a
            // truncated file under the source's name.
            deletePartialTarget?.let { runCatching(it) }
            // isStopped separates a user stop from an I/O failure, giving CANCELLED versus FAILED
            // for the same exception path.
            taskRepository.upsertTask(
                TaskRecord(
                    id = taskId,
                    title = "${actionLabel}文件：$sourceName",
                    category = "文件管理",
                    status = if (isStopped) TaskStatus.CANCELLED else TaskStatus.FAILED,
                    progress = 0,
                    summary = failureMessage,
                    createdAt = now,
                    updatedAt = System.currentTimeMillis(),
                    workRequestId = id.toString(),
                ),
            )
            Result.failure(
                workDataOf(
                    KEY_ERROR to failureMessage,
                    KEY_FILE_NAME to sourceName,
                ),
            )
        }
    }

    /**
     * LOCAL opens a plain file and returns null if it is missing or is a directory. Every other
     * source type, SAF and MEDIA alike, goes through the ContentResolver using the location as a
     * URI.
     */
    private fun openSourceInput(sourceType: String, location: String): InputStream? =
        if (sourceType == TYPE_LOCAL) {
            val file = File(location)
            if (file.exists() && file.isFile) FileInputStream(file) else null
        } else {
            applicationContext.contentResolver.openInputStream(Uri.parse(location))
        }

    /**
     * Returns null for unsupported target types or when a document cannot be created; doWork turns
     * that null into an error.
     */
    private fun openTargetOutput(
        targetType: String,
        targetDirLocation: String,
        fileName: String,
        mimeType: String,
    ): OutputStream? =
        if (targetType == TYPE_LOCAL) {
            val targetDir = File(targetDirLocation)
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }
            // Local targets never overwrite an existing file; a numbered name is picked instead.
            val targetFile = resolveUniqueLocalFile(targetDir, fileName)
            deletePartialTarget = { targetFile.delete() }
            FileOutputStream(targetFile)
        } else if (targetType == TYPE_SAF) {
            val treeUri = Uri.parse(targetDirLocation)
            // Tries the location as a tree URI first and falls back to treating it as a single
            // document.
            val dir = DocumentFile.fromTreeUri(applicationContext, treeUri)
                ?: DocumentFile.fromSingleUri(applicationContext, treeUri)
                ?: return null
            // A blank MIME type is replaced with the generic binary type before the document is
            // created.
            val created = dir.createFile(mimeType.ifBlank { "application/octet-stream" }, fileName)
                ?: return null
            deletePartialTarget = { created.delete() }
            applicationContext.contentResolver.openOutputStream(created.uri)
        } else {
            // Only LOCAL and SAF are writable targets.
            null
        }

    /**
     * Any exception from deletion is caught, so a move whose delete fails still reports success
     * with the copy in place. Types other than LOCAL and SAF are deleted directly through the
     * ContentResolver.
     */
    private fun deleteSourceAfterMove(sourceType: String, location: String) {
        runCatching {
            if (sourceType == TYPE_LOCAL) {
                File(location).delete()
            } else if (sourceType == TYPE_SAF) {
                DocumentFile.fromSingleUri(applicationContext, Uri.parse(location))?.delete()
            } else {
                applicationContext.contentResolver.delete(Uri.parse(location), null, null)
            }
        }
    }

    /**
     * Appends _1, _2, … before the last extension until a free name is found. For example, with
     * report.pdf and report_1.pdf both present, the result is report_2.pdf, and archive.tar.gz
     * becomes archive.tar_1.gz.
     */
    private fun resolveUniqueLocalFile(directory: File, fileName: String): File {
        val first = File(directory, fileName)
        if (!first.exists()) return first
        val dotIndex = fileName.lastIndexOf('.')
        // dotIndex must be above 0, so a leading-dot name like .bashrc is treated as having no
        // extension and becomes .bashrc_1.
        val baseName = if (dotIndex > 0) fileName.substring(0, dotIndex) else fileName
        val suffix = if (dotIndex > 0) fileName.substring(dotIndex) else ""
        var index = 1
        while (true) {
            val candidate = File(directory, "${baseName}_$index$suffix")
            if (!candidate.exists()) return candidate
            index += 1
        }
    }

    /**
     * These strings form the key contract shared by inputData, progress data and result data, so
     * callers and observers must use the same constants.
     */
    companion object {
        const val TAG = "siqi_file_operation"
        const val OP_COPY = "COPY"
        const val OP_MOVE = "MOVE"
        const val TYPE_LOCAL = "LOCAL"
        const val TYPE_SAF = "SAF"
        const val TYPE_MEDIA = "MEDIA"
        const val KEY_OPERATION = "operation"
        const val KEY_SOURCE_TYPE = "source_type"
        const val KEY_SOURCE_LOCATION = "source_location"
        const val KEY_SOURCE_NAME = "source_name"
        const val KEY_SOURCE_MIME = "source_mime"
        const val KEY_TOTAL_BYTES = "total_bytes"
        const val KEY_TARGET_TYPE = "target_type"
        const val KEY_TARGET_DIR_LOCATION = "target_dir_location"
        const val KEY_PROGRESS = "progress"
        const val KEY_FILE_NAME = "file_name"
        const val KEY_COPIED_BYTES = "copied_bytes"
        const val KEY_ERROR = "error"
        const val LARGE_FILE_THRESHOLD_BYTES = 2 * 1024 * 1024L
    }
}
