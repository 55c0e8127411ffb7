/*
 * Drives TimerServiceBus while a timer runs: the companion functions apply each transition to the
 * bus at once and then start or stop this service, and the service ticks the active mode on the
 * main thread, keeps an ongoing notification with pause/resume, skip and stop actions, posts an
 * alert when a countdown ends or a pomodoro phase completes, and stops itself once the bus reports
 * that no timer is running.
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
import android.os.SystemClock

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import work.siqi.app.R
import work.siqi.app.core.tools.AndroidUiHelper

/**
 * 计时器前台服务：倒计时 / 秒表 / 番茄钟在后台持续计时，并以常驻通知展示剩余时间。
 */
class TimerForegroundService : Service() {

    /**
     * Ticks run on the main thread, as onStartCommand does, so a stop decided by a tick never
     * interleaves with a start command.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var tickJob: Job? = null

    /** The text last shown, so the notification is re-posted only when it changes. */
    private var lastNotificationText: String? = null

    override fun onCreate() {
        super.onCreate()
        ensureChannels()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification actions arrive here; commands from the companion were already applied to
        // the bus and only ask the service to follow it.
        when (intent?.action) {
            ACTION_TOGGLE -> TimerServiceBus.update(::togglePauseResumeState)
            ACTION_SKIP_PHASE -> TimerServiceBus.update(::skipPhaseState)
            ACTION_STOP -> TimerServiceBus.update(::stoppedState)
        }
        val state = TimerServiceBus.state.value
        // startForegroundService requires startForeground promptly, even when the service is about
        // to stop again.
        enterForegroundSafe(buildTimerNotification(state))
        if (!state.isRunning) {
            stopTimerService()
        } else {
            ensureTicking()
        }
        return START_NOT_STICKY
    }

    private fun ensureTicking() {
        if (tickJob?.isActive == true) return
        tickJob = scope.launch {
            var last = SystemClock.elapsedRealtime()
            while (isActive) {
                delay(TICK_INTERVAL_MS)
                val now = SystemClock.elapsedRealtime()
                val elapsed = now - last
                last = now
                // The alert of the committed transition is kept; a retried transform overwrites it.
                var alert: String? = null
                TimerServiceBus.update { state ->
                    val (next, message) = tickState(state, elapsed)
                    alert = message
                    next
                }
                alert?.let { postAlertNotification(it) }
                val state = TimerServiceBus.state.value
                if (!state.isRunning) {
                    stopTimerService()
                    break
                }
                updateNotification(state)
            }
        }
    }

    private fun stopTimerService() {
        tickJob?.cancel()
        tickJob = null
        lastNotificationText = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /** The service is started only, never bound. */
    override fun onBind(intent: Intent?): IBinder? = null

    private fun enterForegroundSafe(notification: Notification) {
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(
                    NOTIFICATION_ID_TIMER,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
                )
            } else {
                startForeground(NOTIFICATION_ID_TIMER, notification)
            }
        }
    }

    private fun updateNotification(state: TimerServiceState) {
        val text = notificationText(state)
        if (text == lastNotificationText) return
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        runCatching { manager.notify(NOTIFICATION_ID_TIMER, buildTimerNotification(state)) }
    }

    private fun notificationTitle(state: TimerServiceState): String = when (state.activeMode) {
        TimerMode.POMODORO -> "${TimerMode.POMODORO.label} · ${state.pomodoroPhase.label}"
        else -> state.activeMode.label
    }

    private fun notificationText(state: TimerServiceState): String {
        val time = when (state.activeMode) {
            TimerMode.COUNTDOWN -> "剩余 ${AndroidUiHelper.formatDurationMillis(state.countdownRemainingMs)}"
            TimerMode.STOPWATCH -> "已计时 ${AndroidUiHelper.formatDurationMillis(state.stopwatchElapsedMs)}"
            TimerMode.POMODORO -> "剩余 ${AndroidUiHelper.formatDurationMillis(state.pomodoroRemainingMs)}" +
                " · 已完成 ${state.completedPomodoros} 个番茄"
        }
        return if (state.isPaused) "$time（已暂停）" else time
    }

    private fun buildTimerNotification(state: TimerServiceState): Notification {
        val text = notificationText(state)
        lastNotificationText = text
        val builder = NotificationCompat.Builder(this, CHANNEL_TIMER)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(notificationTitle(state))
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .addAction(0, if (state.isPaused) "继续" else "暂停", servicePendingIntent(ACTION_TOGGLE, 41))
        if (state.activeMode == TimerMode.POMODORO) {
            builder.addAction(0, "跳过阶段", servicePendingIntent(ACTION_SKIP_PHASE, 42))
        }
        builder.addAction(0, "停止", servicePendingIntent(ACTION_STOP, 43))
        launchPendingIntent()?.let { builder.setContentIntent(it) }
        return builder.build()
    }

    private fun postAlertNotification(message: String) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // A separate id, so the alert stays after the ongoing notification is removed.
        val builder = NotificationCompat.Builder(this, CHANNEL_TIMER_ALERT)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("计时提醒")
            .setContentText(message)
            .setAutoCancel(true)
        launchPendingIntent()?.let { builder.setContentIntent(it) }
        runCatching { manager.notify(NOTIFICATION_ID_ALERT, builder.build()) }
    }

    private fun servicePendingIntent(action: String, requestCode: Int): PendingIntent =
        PendingIntent.getService(
            this,
            requestCode,
            Intent(this, TimerForegroundService::class.java).setAction(action),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    private fun launchPendingIntent(): PendingIntent? {
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        } ?: return null
        return PendingIntent.getActivity(
            this,
            40,
            launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private fun ensureChannels() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_TIMER, "计时器", NotificationManager.IMPORTANCE_LOW).apply {
                description = "倒计时、秒表与番茄钟运行中的常驻通知"
                setShowBadge(false)
            },
        )
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_TIMER_ALERT, "计时提醒", NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "倒计时结束与番茄钟阶段切换提醒"
            },
        )
    }

    override fun onDestroy() {
        tickJob?.cancel()
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val ACTION_SYNC = "work.siqi.app.action.TIMER_SYNC"
        const val ACTION_TOGGLE = "work.siqi.app.action.TIMER_TOGGLE"
        const val ACTION_SKIP_PHASE = "work.siqi.app.action.TIMER_SKIP_PHASE"
        const val ACTION_STOP = "work.siqi.app.action.TIMER_STOP"

        private const val CHANNEL_TIMER = "siqi_timer"
        private const val CHANNEL_TIMER_ALERT = "siqi_timer_alert"
        private const val NOTIFICATION_ID_TIMER = 3401
        private const val NOTIFICATION_ID_ALERT = 3402

        /** Short enough for the stopwatch's centisecond readout to move smoothly. */
        private const val TICK_INTERVAL_MS = 100L

        /**
         * 以 [mode] 启动（或从暂停继续）计时，并拉起前台服务。
         *
         * @return 是否成功提交前台服务请求；提交失败时计时状态回到未运行。
         */
        fun start(context: Context, mode: TimerMode): Boolean {
            TimerServiceBus.update { state -> startedState(state, mode) }
            val submitted = sendCommand(context)
            if (!submitted) TimerServiceBus.update(::stoppedState)
            return submitted
        }

        /** 以总线上当前选中的模式确保计时服务在运行。 */
        fun ensureStateServiceRunning(context: Context): Boolean =
            start(context, TimerServiceBus.state.value.activeMode)

        /** 暂停或继续正在运行的计时；未运行时不做任何事。 */
        fun togglePauseResume(context: Context) {
            TimerServiceBus.update(::togglePauseResumeState)
            if (TimerServiceBus.state.value.isRunning) sendCommand(context)
        }

        /** 番茄钟直接进入下一阶段（不计入完成数）。 */
        fun skipPomodoroPhase(context: Context) {
            TimerServiceBus.update(::skipPhaseState)
            if (TimerServiceBus.state.value.isRunning) sendCommand(context)
        }

        /** 停止计时（保留当前读数）并关闭前台服务。 */
        fun stop(context: Context) {
            TimerServiceBus.update(::stoppedState)
            runCatching { context.stopService(Intent(context, TimerForegroundService::class.java)) }
        }

        private fun sendCommand(context: Context): Boolean = runCatching {
            val intent = Intent(context, TimerForegroundService::class.java).setAction(ACTION_SYNC)
            ContextCompat.startForegroundService(context, intent)
        }.isSuccess

        private fun startedState(state: TimerServiceState, mode: TimerMode): TimerServiceState =
            state.copy(
                activeMode = mode,
                isRunning = true,
                isPaused = false,
                // A finished countdown starts over from its configured total.
                countdownRemainingMs = if (mode == TimerMode.COUNTDOWN && state.countdownRemainingMs <= 0L) {
                    state.countdownTotalMs
                } else {
                    state.countdownRemainingMs
                },
            )

        private fun togglePauseResumeState(state: TimerServiceState): TimerServiceState =
            if (state.isRunning) state.copy(isPaused = !state.isPaused) else state

        private fun stoppedState(state: TimerServiceState): TimerServiceState =
            state.copy(isRunning = false, isPaused = false)

        private fun skipPhaseState(state: TimerServiceState): TimerServiceState =
            if (state.activeMode == TimerMode.POMODORO) nextPomodoroPhase(state, completed = false) else state

        /**
         * Moves to the other phase with its full duration. Only a focus phase that ran out counts
         * as a completed pomodoro and sets an alert.
         */
        private fun nextPomodoroPhase(state: TimerServiceState, completed: Boolean): TimerServiceState =
            if (state.pomodoroPhase == PomodoroPhase.FOCUS) {
                val done = if (completed) state.completedPomodoros + 1 else state.completedPomodoros
                state.copy(
                    pomodoroPhase = PomodoroPhase.BREAK,
                    pomodoroRemainingMs = state.pomodoroBreakMinutes * 60_000L,
                    completedPomodoros = done,
                    lastAlertMessage = if (completed) "已完成第 $done 个番茄，进入${PomodoroPhase.BREAK.label}" else state.lastAlertMessage,
                )
            } else {
                state.copy(
                    pomodoroPhase = PomodoroPhase.FOCUS,
                    pomodoroRemainingMs = state.pomodoroFocusMinutes * 60_000L,
                    lastAlertMessage = if (completed) "休息结束，进入${PomodoroPhase.FOCUS.label}" else state.lastAlertMessage,
                )
            }

        /**
         * Advances the active mode by [elapsedMs]; returns the new state and the alert raised by
         * this tick, if any. A countdown that reaches zero stops the run; a pomodoro phase that
         * runs out moves on to the next phase and keeps running.
         */
        private fun tickState(state: TimerServiceState, elapsedMs: Long): Pair<TimerServiceState, String?> {
            if (!state.isRunning || state.isPaused || elapsedMs <= 0L) return state to null
            return when (state.activeMode) {
                TimerMode.STOPWATCH -> state.copy(stopwatchElapsedMs = state.stopwatchElapsedMs + elapsedMs) to null
                TimerMode.COUNTDOWN -> {
                    val remaining = state.countdownRemainingMs - elapsedMs
                    if (remaining > 0L) {
                        state.copy(countdownRemainingMs = remaining) to null
                    } else {
                        val message = "${AndroidUiHelper.formatDurationMillis(state.countdownTotalMs)} 倒计时已结束"
                        state.copy(
                            countdownRemainingMs = 0L,
                            isRunning = false,
                            isPaused = false,
                            lastAlertMessage = message,
                        ) to message
                    }
                }
                TimerMode.POMODORO -> {
                    val remaining = state.pomodoroRemainingMs - elapsedMs
                    if (remaining > 0L) {
                        state.copy(pomodoroRemainingMs = remaining) to null
                    } else {
                        val next = nextPomodoroPhase(state, completed = true)
                        next to next.lastAlertMessage
                    }
                }
            }
        }
    }
}
