package work.siqi.app.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import java.time.Duration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/**
 * Plays the launcher for the app's widgets under Robolectric: pins a receiver through
 * AppWidgetManager, sends it the update broadcast a launcher sends, and reads or taps the views
 * Glance's RemoteViews were applied to.
 */
class WidgetHost(private val compose: ComposeTestRule, receiver: Class<*>) {
    val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = AppWidgetManager.getInstance(context)
    private val component = ComponentName(context, receiver)
    val id: Int

    init {
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        check(manager.requestPinAppWidget(component, null, null))
        id = manager.getAppWidgetIds(component).last()
        // Robolectric hands a manifest broadcast to every receiver with the action, whatever its
        // component; a data scheme of its own brings the launcher's update to this receiver alone.
        val filter = IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply { addDataScheme("widget-host") }
        context.registerReceiver(receiver.getDeclaredConstructor().newInstance() as BroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Uri.parse("widget-host://$id")).setPackage(context.packageName)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        )
    }

    fun texts(): List<String> = shadowOf(manager).getViewFor(id)?.let { collect(it) }.orEmpty()

    /** Waits until the widget shows [text]. */
    fun awaitText(text: String) {
        compose.waitUntil(20_000) {
            // Glance's session runs on the main looper and paces its frames with delays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            texts().any { it.contains(text) }
        }
    }

    /** Taps the nearest clickable view around the text [text]. */
    fun tap(text: String) {
        var view: View? = find(shadowOf(manager).getViewFor(id)!!, text)
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        checkNotNull(view) { "nothing clickable around $text" }.performClick()
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun collect(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
        else -> emptyList()
    }
}
