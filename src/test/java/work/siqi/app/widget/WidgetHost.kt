package work.siqi.app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Plays the launcher for the app's widgets under Robolectric: binds a widget id to a receiver in
 * AppWidgetManager, sends it the update broadcast a launcher sends, and reads or taps the views
 * Glance's RemoteViews were applied to.
 */
class WidgetHost(receiver: Class<*>) {
    val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = AppWidgetManager.getInstance(context)
    private val component = ComponentName(context, receiver)
    private val id: Int

    init {
        // Ids run on across the tests of one sandbox, as a launcher's do: Glance keeps a session per
        // widget id beyond a test, so reusing an id would hand the new widget to the old session.
        id = nextId++
        shadowOf(manager).bindAppWidgetId(id, component)
        // The launcher knows the provider of each widget it holds; Glance asks for it.
        shadowOf(manager).putWidgetInfo(id, AppWidgetProviderInfo().apply { provider = component })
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
        val deadline = System.currentTimeMillis() + 20_000
        // Glance's session runs on the main looper and paces its frames with delays; the looper's
        // clock moves no faster than the wall clock, so the session's own timeouts keep their length.
        while (texts().none { it.contains(text) }) {
            check(System.currentTimeMillis() < deadline) { "widget never showed $text: ${texts()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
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

    private companion object {
        var nextId = 1
    }
}
