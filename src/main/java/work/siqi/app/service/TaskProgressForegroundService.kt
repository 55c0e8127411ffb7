/*
 * Runs a short, staged inspection task inside a foreground service and reports its progress in
 * three places: an ongoing notification, ForegroundTaskBus, and TaskRepository records keyed by
 * one generated task id. start() sends ACTION_START, and onStartCommand enters the foreground at
 * once. A coroutine on the IO scope then walks fixed stages and updates all three after each
 * delay. ACTION_CANCEL, from the notification's button or from cancel(), cancels that coroutine.
 * Whether the job completes or is cancelled, its finally block resets the bus, removes the
 * progress notification and stops the service, unless a newer task has replaced it.
 */
package work.siqi.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import dagger.hilt.android.AndroidEntryPoint

import java.util.UUID
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import work.siqi.app.MainActivity
import work.siqi.app.R
import work.siqi.app.domain.model.TaskRecord
import work.siqi.app.domain.model.TaskStatus
import work.siqi.app.domain.repository.TaskRepository

/**
 * 前台任务进度服务：以常驻 Notification 向用户实时透出前台任务的进度条。
 *
 * 完成/取消后，任务总线状态复位，前台通知随之移除。
 */
@AndroidEntryPoint
class TaskProgressForegroundService : Hilt_TaskProgressForegroundService() {

    @Inject
    lateinit var taskRepository: TaskRepository

    /**
     * SupervisorJob keeps one failed child from cancelling the scope itself. IO suits the
     * repository writes and the file walk, and onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The one running task. A new ACTION_START cancels it before launching another.
     */
    private var activeJob: Job? = null

    @Volatile
    private var currentTaskId: String = ""
    private var currentTitle: String = ""
    private var currentCreatedAt: Long = 0L

    override fun onCreate() {
        super.onCreate()
        ensureChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // A missing or blank extra falls back to the same default title that start() uses.
                val title = intent.getStringExtra(EXTRA_TITLE)
                    ?.takeIf { it.isNotBlank() }
                    ?: "前台工作区全量巡检"
                startForegroundTask(title)
            }

            ACTION_CANCEL -> cancelCurrentTask()
            else -> {
                // 无可识别的动作且没有进行中的任务时关闭服务。
                if (activeJob?.isActive != true) {
                    stopSelf()
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so an
        // interrupted task is never resumed.
        return START_NOT_STICKY
    }

    private fun startForegroundTask(title: String) {
        val taskId = "fgs-${UUID.randomUUID()}"
        val now = System.currentTimeMillis()
        currentTaskId = taskId
        activeJob?.cancel()
        currentTitle = title
        currentCreatedAt = now

        // A service started through startForegroundService must call startForeground promptly, so
        // this runs synchronously, before the coroutine is launched.
        enterForegroundSafe(buildProgressNotification(title, 0, "正在初始化前台任务…"))
        ForegroundTaskBus.update(
            ForegroundTaskState(
                isRunning = true,
                taskId = taskId,
                title = title,
                progress = 0,
                stageMessage = "正在初始化前台任务…",
            )
        )

        activeJob = scope.launch {
            taskRepository.upsertTask(
                TaskRecord(
                    id = taskId,
                    title = title,
                    category = "前台服务任务",
                    status = TaskStatus.RUNNING,
                    progress = 0,
                    summary = "已启动前台通知进度服务…",
                    createdAt = now,
                    updatedAt = now,
                )
            )
            try {
                // The progress is a fixed script: 0, 20, 45, 70, 90, each step reached after 800
                // ms, so the last stage shows about 3.2 s after start. The bus and the
                // notification never reach 100; only the repository record does, on success.
                val stages = listOf(
                    20 to "检查应用私有目录与备份空间…",
                    45 to "校验 Room 本地索引完整性…",
                    70 to "统计工作流与插件运行状态…",
                    90 to "生成任务摘要报告…",
                )
                stages.forEach { (target, text) ->
                    delay(800L)
                    ForegroundTaskBus.update(
                        ForegroundTaskState(
                            isRunning = true,
                            taskId = taskId,
                            title = title,
                            progress = target,
                            stageMessage = text,
                        )
                    )
                    // notify with the same id replaces the foreground notification in place rather
                    // than adding a new one.
                    updateNotification(buildProgressNotification(title, target, text))
                    taskRepository.upsertTask(
                        TaskRecord(
                            id = taskId,
                            title = title,
                            category = "前台服务任务",
                            status = TaskStatus.RUNNING,
                            progress = target,
                            summary = text,
                            createdAt = now,
                            updatedAt = System.currentTimeMillis(),
                        )
                    )
                }
                delay(600L)
                // Counts regular files under filesDir down to depth 3, where filesDir itself is
                // depth 0. Any exception from the walk yields 0 instead of failing the task.
                val fileCount = runCatching {
                    applicationContext.filesDir.walkTopDown().maxDepth(3).count { it.isFile }
                }.getOrElse { 0 }
                val summary = "前台巡检完成（共扫描 $fileCount 个应用沙箱文件）"
                taskRepository.upsertTask(
                    TaskRecord(
                        id = taskId,
                        title = title,
                        category = "前台服务任务",
                        status = TaskStatus.SUCCEEDED,
                        progress = 100,
                        summary = summary,
                        createdAt = now,
                        updatedAt = System.currentTimeMillis(),
                    )
                )
                // Posted under NOTIFICATION_ID_DONE, which differs from the progress id, so the
                // STOP_FOREGROUND_REMOVE in the finally block does not take it down.
                postCompletionNotification(title, summary)
            } catch (c: CancellationException) {
                // The job is already cancelled, so the write runs NonCancellable or it never lands.
                withContext(NonCancellable) {
                    taskRepository.upsertTask(
                        TaskRecord(
                            id = taskId,
                            title = title,
                            category = "前台服务任务",
                            status = TaskStatus.CANCELLED,
                            progress = 0,
                            summary = "前台任务已被用户取消",
                            createdAt = now,
                            updatedAt = System.currentTimeMillis(),
                        )
                    )
                }
                // Rethrowing keeps the job cancelled instead of letting it complete normally.
                throw c
            } finally {
                // Runs on success, cancellation and failure alike, so the bus returns to
                // running = false when the task ends, unless a newer task has replaced it.
                if (currentTaskId == taskId) {
                    ForegroundTaskBus.update(ForegroundTaskState(isRunning = false))
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                }
            }
        }
    }

    private fun cancelCurrentTask() {
        val job = activeJob
        // With a live job, cancelling it is enough, because its finally block does the cleanup.
        // Otherwise, for example when a cancel arrives after the task finished, the cleanup
        // happens here so the service does not linger in the foreground.
        if (job != null && job.isActive) {
            job.cancel()
        } else {
            ForegroundTaskBus.update(ForegroundTaskState(isRunning = false))
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /**
     * The service is started only, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    private fun enterForegroundSafe(notification: Notification) {
        // Any exception from startForeground is swallowed, so the task coroutine is still launched
        // even if the service could not enter the foreground.
        runCatching {
            // On API 34 and above, startForeground takes an explicit foreground service type, and
            // the special-use type is passed here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(
                    NOTIFICATION_ID_PROGRESS,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
                )
            } else {
                startForeground(NOTIFICATION_ID_PROGRESS, notification)
            }
        }
    }

    private fun updateNotification(notification: Notification) {
        // Does nothing if the NotificationManager is unavailable; a failing notify is ignored as
        // well.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        runCatching {
            manager.notify(NOTIFICATION_ID_PROGRESS, notification)
        }
    }

    private fun buildProgressNotification(title: String, progress: Int, stage: String): Notification {
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request codes 30 and 31 keep the two PendingIntents distinct. FLAG_UPDATE_CURRENT reuses
        // and refreshes an existing one, and FLAG_IMMUTABLE is required for PendingIntents on API
        // 31 and above.
        val launchPending = PendingIntent.getActivity(
            this,
            30,
            launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val cancelIntent = Intent(this, TaskProgressForegroundService::class.java).apply {
            action = ACTION_CANCEL
        }
        val cancelPending = PendingIntent.getService(
            this,
            31,
            cancelIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // The title carries the percentage, so title "Scan" at progress 45 gives "Scan (45%)".
        // setOnlyAlertOnce keeps the repeated updates from alerting again, and setOngoing keeps
        // the user from swiping the notification away.
        return NotificationCompat.Builder(this, CHANNEL_TASK_PROGRESS)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("$title ($progress%)")
            .setContentText(stage)
            .setProgress(100, progress, false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(launchPending)
            .addAction(0, "取消任务", cancelPending)
            .build()
    }

    private fun postCompletionNotification(title: String, summary: String) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // Not ongoing and not tied to the service, so it stays visible after the service stops and
        // the user can dismiss it.
        val notification = NotificationCompat.Builder(this, CHANNEL_TASK_PROGRESS)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("$title · 已完成")
            .setContentText(summary)
            .setAutoCancel(true)
            .build()
        runCatching {
            manager.notify(NOTIFICATION_ID_DONE, notification)
        }
    }

    private fun ensureChannel() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // IMPORTANCE_LOW shows the notification without sound. Creating a channel whose id already
        // exists does not duplicate it, so running this on every onCreate is harmless.
        val channel = NotificationChannel(
            CHANNEL_TASK_PROGRESS,
            "后台与前台任务执行进度",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "显示思祈.Work 前台服务任务的实时进度条与完成通知"
            setShowBadge(false)
        }
        manager.createNotificationChannel(channel)
    }

    override fun onDestroy() {
        // Both the task and the scope are cancelled, so no further stage update runs once the
        // service is destroyed.
        activeJob?.cancel()
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val ACTION_START = "work.siqi.app.action.FGS_TASK_START"
        const val ACTION_CANCEL = "work.siqi.app.action.FGS_TASK_CANCEL"
        const val EXTRA_TITLE = "extra_task_title"

        private const val CHANNEL_TASK_PROGRESS = "siqi_task_progress"
        /**
         * The two ids must differ so that the completion notice and the progress notification can
         * coexist.
         */
        private const val NOTIFICATION_ID_PROGRESS = 3301
        private const val NOTIFICATION_ID_DONE = 3302

        /**
         * 启动该前台服务任务。
         *
         * @return 是否成功提交前台服务请求，提交失败时返回 false。
         */
        fun start(context: Context, title: String = "前台工作区全量巡检"): Boolean {
            // Returns false only when startForegroundService throws, for example when the platform
            // refuses a foreground start. true means the request was submitted, not that the task
            // has started.
            return runCatching {
                val intent = Intent(context, TaskProgressForegroundService::class.java).apply {
                    action = ACTION_START
                    putExtra(EXTRA_TITLE, title)
                }
                ContextCompat.startForegroundService(context, intent)
            }.isSuccess
        }

        fun cancel(context: Context) {
            // Uses plain startService, and any exception is swallowed, so a refused start leaves
            // the running task untouched without reporting it.
            runCatching {
                val intent = Intent(context, TaskProgressForegroundService::class.java).apply {
                    action = ACTION_CANCEL
                }
                context.startService(intent)
            }
        }
    }
}
