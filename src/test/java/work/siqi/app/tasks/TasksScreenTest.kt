package work.siqi.app.tasks

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import work.siqi.app.AppWorkManagerRule
import work.siqi.app.MainActivity
import work.siqi.app.ai.clickInRow
import work.siqi.app.ai.queryDb
import work.siqi.app.ai.scrollTo
import work.siqi.app.ai.waitForText
import work.siqi.app.files.waitGone
import work.siqi.app.service.ForegroundTaskBus
import work.siqi.app.service.TaskProgressForegroundService

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1000dp")
class TasksScreenTest {

    @get:Rule(order = 0)
    val work = AppWorkManagerRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun openTasks() {
        compose.onNodeWithText("工作台").performClick()
        // From the files tab this pops files, which lies over home until its fade ends.
        compose.waitGone("文件管理")
        compose.scrollTo("后台任务队列")
        compose.onNodeWithText("后台任务队列").performClick()
        // The title shows while the records still load: wait for the loaded list's first button.
        compose.waitForText("启动前台进度任务")
    }

    private fun statusOf(category: String) =
        queryDb("SELECT status FROM task_records WHERE category = ?", category).map { it[0] }

    @Test
    fun syncRunsToSucceededRecordAndFiltersSelectRecords() {
        openTasks()
        compose.onNodeWithContentDescription("入队后台同步").performClick()
        compose.waitForText("已通过 WorkManager 提交后台同步任务")
        compose.waitUntil(10_000) { statusOf("后台同步") == listOf("SUCCEEDED") }
        val summary = queryDb("SELECT summary, progress FROM task_records").single()
        assertTrue(summary[0]!!, Regex("同步体检完成：沙箱文件 \\d+ 个，缓存 \\d+ KB").matches(summary[0]!!))
        assertEquals("100", summary[1])
        compose.scrollTo("后台同步 · 100%")

        compose.scrollTo("失败/取消")
        compose.onNodeWithText("失败/取消").performClick()
        compose.scrollTo("暂无记录，入队后台同步")
        compose.onNodeWithText("已完成").performClick()
        compose.waitGone("暂无记录，入队后台同步")
        compose.scrollTo("后台同步 · 100%")
    }

    @Test
    fun inspectionRunsInForegroundServiceAndIsCancelledThenRetried() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openTasks()
        compose.onNodeWithText("启动前台进度任务").performClick()
        val start = shadowOf(app).nextStartedService
        assertEquals(TaskProgressForegroundService.ACTION_START, start.action)
        val service = Robolectric.buildService(TaskProgressForegroundService::class.java, start).create().startCommand(0, 1)

        compose.waitForText("前台任务运行中…")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        fun progress(): Notification? = shadowOf(manager).allNotifications
            .firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == "前台工作区全量巡检 (20%)" }
        compose.waitUntil(5_000) { progress() != null }
        assertEquals(20, ForegroundTaskBus.state.value.progress.coerceAtMost(20))
        assertEquals("RUNNING", statusOf("前台服务任务").single())

        val cancel = progress()!!.actions.single { it.title == "取消任务" }
        service.withIntent(shadowOf(cancel.actionIntent).savedIntent).startCommand(0, 2)
        compose.waitGone("前台任务运行中…")
        compose.waitUntil(5_000) { statusOf("前台服务任务") == listOf("CANCELLED") }
        compose.scrollTo("前台任务已被用户取消")

        compose.clickInRow("前台工作区全量巡检", "重试任务")
        assertEquals(TaskProgressForegroundService.ACTION_START, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun secondStartLeavesTheServiceRunningForTheNewInspection() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openTasks()
        compose.onNodeWithText("启动前台进度任务").performClick()
        val start = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(TaskProgressForegroundService::class.java, start).create().startCommand(0, 1)
        fun rows() = queryDb("SELECT status, progress FROM task_records WHERE category = ?", "前台服务任务").sortedBy { it[0] }
        // Waits for a stage, not just the first record, so the task is inside its cancellable part;
        // a slow poll may first see any stage.
        compose.waitUntil(5_000) { rows().singleOrNull()?.let { it[0] == "RUNNING" && it[1] != "0" } == true }
        service.withIntent(start).startCommand(0, 2)
        compose.waitUntil(5_000) { rows().let { it.size == 2 && it[0] == listOf("CANCELLED", "0") && it[1][1] != "0" } }
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        compose.waitUntil(5_000) { "RUNNING" !in statusOf("前台服务任务") }
    }

    @Test
    fun retryOfFailedFileTaskRunsTaskWorker() {
        compose.onNodeWithText("文件").performClick()
        compose.waitForText("文件管理")
        compose.onNodeWithContentDescription("新建笔记").performClick()
        compose.onNode(hasText("文件名（留空自动命名）")).performTextInput("gone.txt")
        compose.onNodeWithText("创建").performClick()
        compose.waitForText("gone.txt")
        compose.clickInRow("gone.txt", "更多操作")
        compose.onNodeWithText("复制到").performClick()
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        assertTrue(File(app.filesDir, "workspace/gone.txt").delete())
        compose.onNodeWithText("复制到应用私有工作区").performClick()
        compose.waitForText("无法读取源文件：gone.txt")
        assertEquals(listOf("FAILED"), statusOf("文件管理"))

        openTasks()
        compose.scrollTo("无法读取源文件：gone.txt")
        compose.clickInRow("复制文件：gone.txt", "重试任务")
        compose.waitForText("已提交 WorkManager 后台任务「复制文件：gone.txt（重试）」")
        compose.waitUntil(10_000) {
            queryDb("SELECT status FROM task_records WHERE title = ?", "复制文件：gone.txt（重试）") == listOf(listOf("SUCCEEDED"))
        }
        val summary = queryDb("SELECT summary FROM task_records WHERE title = ?", "复制文件：gone.txt（重试）").single()[0]!!
        assertTrue(summary, Regex("校验完成：共检查 \\d+ 个沙箱文件").matches(summary))
        assertEquals(listOf("FAILED"), queryDb("SELECT status FROM task_records WHERE title = ?", "复制文件：gone.txt").map { it[0] })
    }
}
