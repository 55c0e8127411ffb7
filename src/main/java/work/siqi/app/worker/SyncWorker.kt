/*
 * Runs a WorkManager background sync that records its life cycle as a TaskRecord through
 * TaskRepository and publishes progress through setProgress. doWork stores a RUNNING record at 15,
 * then runs two timed steps at 45 and 80, updating both the progress Data and the stored record
 * each time. It then counts files under filesDir, sums the sizes of files under cacheDir, and
 * stores a SUCCEEDED record at 100. A stop request, coroutine cancellation or any other exception
 * instead ends in a CANCELLED or FAILED record.
 */
package work.siqi.app.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.CancellationException
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.TaskRecord
import work.siqi.app.domain.model.TaskStatus
import work.siqi.app.domain.repository.TaskRepository

class SyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val taskRepository: TaskRepository
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val now = System.currentTimeMillis()
        // Without an input id a random one is made, so each run, including a retry of the same
        // request, writes a separate record.
        val taskId = inputData.getString(KEY_TASK_ID) ?: "sync-${UUID.randomUUID()}"
        val isPeriodic = inputData.getBoolean(KEY_IS_PERIODIC, false)
        val taskTitle = if (isPeriodic) "定时工作区同步" else "工作区元数据同步"
        val taskType = if (isPeriodic) "定时同步" else "后台同步"
        // Every later write copies this record, so id, title, type and createdAt stay fixed and
        // only status, progress, summary and updatedAt change.
        val baseRecord = TaskRecord(
            id = taskId,
            title = taskTitle,
            category = taskType,
            status = TaskStatus.RUNNING,
            progress = 15,
            summary = "正在检查本地 Room 状态与应用沙箱目录…",
            createdAt = now,
            updatedAt = now,
            workRequestId = id.toString()
        )
        taskRepository.upsertTask(baseRecord)
        setProgress(workDataOf(KEY_PROGRESS to 15, KEY_STAGE to "检查工作区"))

        try {
            val steps = listOf(
                45 to "校验应用沙箱目录文件索引…",
                80 to "统计本地缓存与工作区状态…"
            )
            for ((progress, stage) in steps) {
                // Stop is polled only before each step; a stop during delay shows up as a
                // CancellationException instead and reaches the cancellation catch below.
                if (isStopped) {
                    taskRepository.upsertTask(
                        baseRecord.copy(
                            status = TaskStatus.CANCELLED,
                            summary = "同步任务已被用户取消",
                            updatedAt = System.currentTimeMillis()
                        )
                    )
                    return Result.failure(workDataOf(KEY_ERROR to "同步任务已取消"))
                }
                delay(450)
                setProgress(workDataOf(KEY_PROGRESS to progress, KEY_STAGE to stage))
                taskRepository.upsertTask(
                    baseRecord.copy(
                        progress = progress,
                        summary = stage,
                        updatedAt = System.currentTimeMillis()
                    )
                )
            }

            val fileCount = runCatching {
                val workDir = applicationContext.filesDir
                // maxDepth(3) counts files up to three levels under filesDir; any error while
                // walking yields 0 instead of failing the sync.
                workDir.walkTopDown().maxDepth(3).count { it.isFile }
            }.getOrDefault(0)
            val cacheSize = runCatching {
                val cacheDir = applicationContext.cacheDir
                // Integer division truncates, so 1500 bytes of cache files report as 1 KB and
                // anything under 1024 bytes reports as 0.
                cacheDir.walkTopDown().maxDepth(3).filter { it.isFile }.sumOf { it.length() } / 1024
            }.getOrDefault(0L)

            val finalRecord = baseRecord.copy(
                status = TaskStatus.SUCCEEDED,
                progress = 100,
                summary = "同步体检完成：沙箱文件 $fileCount 个，缓存 ${cacheSize} KB",
                updatedAt = System.currentTimeMillis()
            )
            setProgress(workDataOf(KEY_PROGRESS to 100, KEY_STAGE to "同步完成"))
            val saved = taskRepository.upsertTask(finalRecord)
            // A failed save of the final record lets WorkManager run the sync again
            return if (saved is AppResult.Error) {
                Result.retry()
            } else {
                Result.success(workDataOf(KEY_PROGRESS to 100, KEY_SUMMARY to finalRecord.summary))
            }
        } catch (cancellation: CancellationException) {
            // The stopped worker's job is cancelled, so the write runs NonCancellable or it never lands.
            withContext(NonCancellable) {
                taskRepository.upsertTask(
                    baseRecord.copy(
                        status = TaskStatus.CANCELLED,
                        summary = "同步任务已被用户取消",
                        updatedAt = System.currentTimeMillis()
                    )
                )
            }
            throw cancellation
        } catch (throwable: Exception) {
            // Uses the exception's simple class name when it has no message.
            val message = "同步任务异常：${throwable.message ?: throwable.javaClass.simpleName}"
            taskRepository.upsertTask(
                baseRecord.copy(
                    status = TaskStatus.FAILED,
                    summary = message,
                    updatedAt = System.currentTimeMillis()
                )
            )
            return Result.failure(workDataOf(KEY_ERROR to message))
        }
    }

    /**
     * The input and progress keys name the Data entries that doWork reads and writes; the tag and
     * name constants are not used inside this class.
     */
    companion object {
        const val KEY_TASK_ID = "task_id"
        const val KEY_IS_PERIODIC = "is_periodic"
        const val KEY_PROGRESS = "progress"
        const val KEY_STAGE = "stage"
        const val KEY_SUMMARY = "summary"
        const val KEY_ERROR = "error"

        const val TAG_SYNC = "siqi_work_sync"
        const val TAG_PERIODIC = "siqi_work_periodic"
        const val TAG_ALL_TASKS = "siqi_work_all"
        const val WORK_NAME = "siqi_periodic_sync"
    }
}
