/*
 * Bundles stateless Android UI helpers and display formatters: clipboard write and read, a
 * plain-text share chooser, and text for byte counts, timestamps and durations. Calls that touch
 * Android run inside runCatching, so any exception reaches the caller as false or null rather than
 * propagating.
 */
package work.siqi.app.core.tools

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AndroidUiHelper {
    fun copyToClipboard(context: Context, label: String, text: String): Boolean {
        return runCatching {
            // A missing clipboard service returns false from the function directly, and any
            // exception while setting the clip also yields false.
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
            cm.setPrimaryClip(ClipData.newPlainText(label, text))
            true
        }.getOrDefault(false)
    }

    fun readClipboardText(context: Context): String? {
        return runCatching {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
            val clip = cm.primaryClip ?: return null
            if (clip.itemCount <= 0) return null
            // Only the first item is read, and coerceToText turns non-text items such as URIs into
            // text.
            clip.getItemAt(0).coerceToText(context)?.toString()
        }.getOrNull()
    }

    fun sharePlainText(context: Context, title: String, content: String): Boolean {
        return runCatching {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TEXT, content)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The chooser is what actually gets started, so it also needs FLAG_ACTIVITY_NEW_TASK
            // when the context is not an Activity; a failed launch returns false.
            val chooser = Intent.createChooser(send, title).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(chooser)
            true
        }.getOrDefault(false)
    }

    /**
     * Divides by 1024 until the value drops below 1024, so 1536 gives 1.5 KB and 1048576 gives
     * 1.00 MB; negative input returns the same fallback text that formatTimestamp uses.
     */
    fun formatByteSize(bytes: Long): String {
        if (bytes < 0L) return "未知"
        if (bytes < 1024L) return "$bytes B"
        val kb = bytes / 1024.0
        if (kb < 1024.0) return String.format(Locale.US, "%.1f KB", kb)
        val mb = kb / 1024.0
        if (mb < 1024.0) return String.format(Locale.US, "%.2f MB", mb)
        val gb = mb / 1024.0
        if (gb < 1024.0) return String.format(Locale.US, "%.2f GB", gb)
        val tb = gb / 1024.0
        return String.format(Locale.US, "%.2f TB", tb)
    }

    fun formatTimestamp(epochMillis: Long): String {
        if (epochMillis <= 0L) return "未知"
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(epochMillis))
    }

    /**
     * Negative input clamps to zero. With centiseconds, 3723456 gives 01:02:03.45, while 65432 has
     * no hours field and gives 01:05.43.
     */
    fun formatDurationMillis(millis: Long, includeCentiseconds: Boolean = false): String {
        val safeMillis = millis.coerceAtLeast(0L)
        val totalSeconds = safeMillis / 1000L
        val hours = totalSeconds / 3600L
        val minutes = (totalSeconds % 3600L) / 60L
        val seconds = totalSeconds % 60L
        val centiseconds = (safeMillis % 1000L) / 10L
        return if (includeCentiseconds) {
            if (hours > 0L) {
                String.format(Locale.US, "%02d:%02d:%02d.%02d", hours, minutes, seconds, centiseconds)
            } else {
                String.format(Locale.US, "%02d:%02d.%02d", minutes, seconds, centiseconds)
            }
        } else {
            if (hours > 0L) {
                String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.US, "%02d:%02d", minutes, seconds)
            }
        }
    }
}
