/*
 * Receiver the launcher talks to for the 4x1 quick-note widget; Glance drives the updates.
 */
package work.siqi.app.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class SiqiQuickNoteWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = SiqiQuickNoteWidget()
}
