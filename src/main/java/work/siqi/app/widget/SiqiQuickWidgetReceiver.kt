/*
 * Receiver the launcher talks to for the 2x2 AI quick-entry widget; Glance drives the updates.
 */
package work.siqi.app.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class SiqiQuickWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = SiqiQuickWidget()
}
