package work.siqi.app.tasks

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import work.siqi.app.AppWorkManagerRule
import work.siqi.app.awaitCondition
import work.siqi.app.awaitWork
import work.siqi.app.ai.queryDb
import work.siqi.app.worker.TaskWorker

@RunWith(AndroidJUnit4::class)
class TaskStatusTest {

    @get:Rule
    val work = AppWorkManagerRule()

    private val manager get() = WorkManager.getInstance(ApplicationProvider.getApplicationContext())

    private fun enqueue(id: String, delayMs: Long, fail: Boolean) =
        OneTimeWorkRequestBuilder<TaskWorker>().setInputData(
            workDataOf("task_id" to id, "task_title" to id, "step_delay_ms" to delayMs, "simulate_failure" to fail),
        ).build().also { manager.enqueue(it) }.id

    private fun record(id: String): List<String?>? = runCatching {
        queryDb("SELECT status, progress, summary FROM task_records WHERE id = ?", id).singleOrNull()
    }.getOrNull()

    @Test
    fun taskWorkerEndsFailedWhenItFailsAndCancelledWhenStopped() {
        val failing = awaitWork(enqueue("t-fail", 0L, fail = true))
        assertEquals(WorkInfo.State.FAILED, failing.state)
        assertEquals(listOf("FAILED", "70", "模拟失败：比对缓存与数据库记录… 阶段出现异常"), record("t-fail"))

        val slow = enqueue("t-slow", 60_000L, fail = false)
        awaitCondition(what = { "running record, now ${record("t-slow")}" }) { record("t-slow")?.get(0) == "RUNNING" }
        manager.cancelWorkById(slow)
        awaitCondition(what = { "cancelled record, now ${record("t-slow")}" }) { record("t-slow")?.get(0) == "CANCELLED" }
        assertEquals("任务已被用户取消", record("t-slow")!![2])
    }
}
