/*
 * Runs a general sample background task (a local index check) under WorkManager and keeps the
 * TaskRecord that TasksViewModel stored as QUEUED up to date. doWork reads the record id, title,
 * category, per-step delay and failure flag from inputData, then walks fixed stages, publishing
 * progress, title and stage through setProgress and upserting a RUNNING record after each step.
 * It ends in a SUCCEEDED record with a file count of filesDir, or in a FAILED record when failure
 * is simulated or an exception occurs; a stop ends in a CANCELLED record.
 */
package work.siqi.app.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import java.util.concurrent.CancellationException
import work.siqi.app.domain.model.TaskRecord
import work.siqi.app.domain.model.TaskStatus
import work.siqi.app.domain.repository.TaskRepository

@HiltWorker
class TaskWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val taskRepository: TaskRepository,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val now = System.currentTimeMillis()
        // Without an input id the WorkRequest id is used, so the record still has a stable key.
        val taskId = inputData.getString(KEY_TASK_ID) ?: "task-$id"
        val title = inputData.getString(KEY_TASK_TITLE) ?: "后台巡检任务"
        val category = inputData.getString(KEY_TASK_CATEGORY) ?: "后台任务"
        val stepDelayMs = inputData.getLong(KEY_STEP_DELAY_MS, 650L).coerceAtLeast(0L)
        val simulateFailure = inputData.getBoolean(KEY_SIMULATE_FAILURE, false)
        // The record written before enqueue keeps its createdAt; only status, progress, summary
        // and updatedAt change.
        val createdAt = taskRepository.observeTasks().first()
            .firstOrNull { it.id == taskId }?.createdAt ?: now
        val baseRecord = TaskRecord(
            id = taskId,
            title = title,
            category = category,
            status = TaskStatus.RUNNING,
            progress = 0,
            summary = "开始执行…",
            createdAt = createdAt,
            updatedAt = now,
            workRequestId = id.toString(),
        )
        taskRepository.upsertTask(baseRecord)

        try {
            // Inside the try, so a stop arriving while the first progress is published still ends
            // in a CANCELLED record.
            setProgress(workDataOf(KEY_PROGRESS to 0, KEY_TASK_TITLE to title, KEY_STAGE to "开始执行…"))
            val steps = listOf(
                20 to "扫描应用沙箱目录…",
                45 to "校验本地索引条目…",
                70 to "比对缓存与数据库记录…",
                90 to "汇总校验结果…",
            )
            for ((progress, stage) in steps) {
                if (isStopped) {
                    throw CancellationException("任务已被取消")
                }
                delay(stepDelayMs)
                // A simulated failure stops halfway, after the progress has passed 45%.
                if (simulateFailure && progress > 45) {
                    val message = "模拟失败：$stage 阶段出现异常"
                    taskRepository.upsertTask(
                        baseRecord.copy(
                            status = TaskStatus.FAILED,
                            progress = progress,
                            summary = message,
                            updatedAt = System.currentTimeMillis(),
                        ),
                    )
                    return Result.failure(workDataOf(KEY_ERROR to message, KEY_TASK_TITLE to title))
                }
                setProgress(workDataOf(KEY_PROGRESS to progress, KEY_TASK_TITLE to title, KEY_STAGE to stage))
                taskRepository.upsertTask(
                    baseRecord.copy(
                        progress = progress,
                        summary = stage,
                        updatedAt = System.currentTimeMillis(),
                    ),
                )
            }

            val fileCount = runCatching {
                applicationContext.filesDir.walkTopDown().maxDepth(3).count { it.isFile }
            }.getOrDefault(0)
            val summary = "校验完成：共检查 $fileCount 个沙箱文件"
            taskRepository.upsertTask(
                baseRecord.copy(
                    status = TaskStatus.SUCCEEDED,
                    progress = 100,
                    summary = summary,
                    updatedAt = System.currentTimeMillis(),
                ),
            )
            return Result.success(
                workDataOf(KEY_PROGRESS to 100, KEY_TASK_TITLE to title, KEY_SUMMARY to summary),
            )
        } catch (cancellation: CancellationException) {
            // The stopped worker's job is cancelled, so the write runs NonCancellable or it never lands.
            withContext(NonCancellable) {
                taskRepository.upsertTask(
                    baseRecord.copy(
                        status = TaskStatus.CANCELLED,
                        summary = "任务已被用户取消",
                        updatedAt = System.currentTimeMillis(),
                    ),
                )
            }
            throw cancellation
        } catch (throwable: Exception) {
            val message = "任务执行异常：${throwable.message ?: throwable.javaClass.simpleName}"
            taskRepository.upsertTask(
                baseRecord.copy(
                    status = TaskStatus.FAILED,
                    summary = message,
                    updatedAt = System.currentTimeMillis(),
                ),
            )
            return Result.failure(workDataOf(KEY_ERROR to message, KEY_TASK_TITLE to title))
        }
    }

    /** Data keys shared with TasksViewModel, which writes the input and reads progress and output. */
    companion object {
        const val KEY_TASK_ID = "task_id"
        const val KEY_TASK_TITLE = "task_title"
        const val KEY_TASK_CATEGORY = "task_category"
        const val KEY_STEP_DELAY_MS = "step_delay_ms"
        const val KEY_SIMULATE_FAILURE = "simulate_failure"
        const val KEY_PROGRESS = "progress"
        const val KEY_STAGE = "stage"
        const val KEY_SUMMARY = "summary"
        const val KEY_ERROR = "error"
    }
}
