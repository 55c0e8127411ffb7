package work.siqi.app.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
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
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        )
    }

    fun texts(): List<String> = shadowOf(manager).getViewFor(id)?.let { collect(it) }.orEmpty()

    /** Waits until the widget shows [text]. */
    fun awaitText(text: String) {
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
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
