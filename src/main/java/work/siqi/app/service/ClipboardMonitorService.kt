/*
 * Listens to the system clipboard from a foreground service and stores every new text clip in the
 * clipboard history through ClipboardHistoryRepository. start() and stop() in the companion send
 * the two actions; while the listener is registered, ClipboardMonitorBus.isMonitoring is true and
 * an ongoing notification with a stop button is shown. Android 10+ only hands clipboard contents
 * to the app while it has focus, so clips copied elsewhere may arrive empty and are skipped.
 */
package work.siqi.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import work.siqi.app.R
import work.siqi.app.domain.repository.ClipboardHistoryRepository

/**
 * 剪贴板监听前台服务：监听系统剪贴板变化，将新复制的文本写入剪贴板历史。
 */
@AndroidEntryPoint
class ClipboardMonitorService : Hilt_ClipboardMonitorService() {

    @Inject
    lateinit var clipboardHistoryRepository: ClipboardHistoryRepository

    /** Repository writes run on IO; onDestroy cancels the scope. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var clipboardManager: ClipboardManager? = null

    /**
     * Reads the primary clip on the main thread, where the callback arrives, and records only
     * non-blank text; the repository refreshes an identical earlier entry instead of duplicating it.
     */
    private val clipListener = ClipboardManager.OnPrimaryClipChangedListener {
        val text = runCatching {
            clipboardManager?.primaryClip
                ?.takeIf { it.itemCount > 0 }
                ?.getItemAt(0)
                ?.coerceToText(this)
                ?.toString()
        }.getOrNull()
        if (!text.isNullOrBlank()) {
            scope.launch {
                clipboardHistoryRepository.recordClip(content = text, source = "前台监听")
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        ensureChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_STOP -> stopMonitoring()
            else -> startMonitoring()
        }
        return START_NOT_STICKY
    }

    private fun startMonitoring() {
        // startForegroundService requires startForeground promptly, even on a repeated start.
        enterForegroundSafe(buildNotification())
        if (clipboardManager == null) {
            val manager = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (manager == null) {
                stopMonitoring()
                return
            }
            manager.addPrimaryClipChangedListener(clipListener)
            clipboardManager = manager
        }
        ClipboardMonitorBus.setMonitoring(true)
    }

    private fun stopMonitoring() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun enterForegroundSafe(notification: Notification) {
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(
                    NOTIFICATION_ID_MONITOR,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
                )
            } else {
                startForeground(NOTIFICATION_ID_MONITOR, notification)
            }
        }
    }

    private fun buildNotification(): Notification {
        val stopIntent = Intent(this, ClipboardMonitorService::class.java).apply {
            action = ACTION_STOP
        }
        val stopPending = PendingIntent.getService(
            this,
            40,
            stopIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return NotificationCompat.Builder(this, CHANNEL_CLIPBOARD)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("剪贴板监听中")
            .setContentText("复制的文本将自动保存到剪贴板历史")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(0, "停止监听", stopPending)
            .build()
    }

    private fun ensureChannel() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val channel = NotificationChannel(
            CHANNEL_CLIPBOARD,
            "剪贴板监听",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "剪贴板历史前台监听服务的常驻通知"
            setShowBadge(false)
        }
        manager.createNotificationChannel(channel)
    }

    override fun onDestroy() {
        clipboardManager?.removePrimaryClipChangedListener(clipListener)
        clipboardManager = null
        ClipboardMonitorBus.setMonitoring(false)
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val ACTION_START = "work.siqi.app.action.CLIPBOARD_MONITOR_START"
        const val ACTION_STOP = "work.siqi.app.action.CLIPBOARD_MONITOR_STOP"

        private const val CHANNEL_CLIPBOARD = "siqi_clipboard_monitor"
        private const val NOTIFICATION_ID_MONITOR = 3501

        /**
         * 启动剪贴板监听。
         *
         * @return 是否成功提交前台服务请求。
         */
        fun start(context: Context): Boolean = runCatching {
            val intent = Intent(context, ClipboardMonitorService::class.java).apply {
                action = ACTION_START
            }
            ContextCompat.startForegroundService(context, intent)
        }.isSuccess

        /** 停止剪贴板监听；服务未运行时 stopService 不产生任何效果。 */
        fun stop(context: Context) {
            runCatching { context.stopService(Intent(context, ClipboardMonitorService::class.java)) }
        }
    }
}
