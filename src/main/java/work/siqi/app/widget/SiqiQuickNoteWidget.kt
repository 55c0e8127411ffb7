/*
 * Draws the 4x1 quick-note widget from the latest-note mirror, read again on each widget refresh:
 * the note's title, time and first line, or a hint when nothing has been mirrored yet. Any tap
 * opens the widgets page, where notes are typed and saved.
 */
package work.siqi.app.widget

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.ui.navigation.SiqiRoutes

class SiqiQuickNoteWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val openNotes = SiqiWidgetShared.openRouteAction(context, SiqiRoutes.WIDGETS)
        provideContent {
            val refresh by SiqiWidgetShared.refreshCount.collectAsState()
            // A time of 0 means no note has been mirrored yet.
            val (title, content, updatedAt) = remember(refresh) { SiqiWidgetShared.readLatestNoteMirror(context) }
            GlanceTheme(colors = SiqiWidgetShared.colors) {
                Row(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .background(GlanceTheme.colors.widgetBackground)
                        .cornerRadius(16.dp)
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                        .clickable(openNotes),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = GlanceModifier.defaultWeight()) {
                        Text(
                            if (updatedAt == 0L) "快速笔记" else "${title.ifBlank { "快速笔记" }} · ${AndroidUiHelper.formatTimestamp(updatedAt)}",
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            ),
                            maxLines = 1
                        )
                        Text(
                            if (updatedAt == 0L) "还没有笔记，点击记下第一条" else content,
                            style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 12.sp),
                            maxLines = 1
                        )
                    }
                    Spacer(GlanceModifier.width(8.dp))
                    Column(
                        modifier = GlanceModifier
                            .background(GlanceTheme.colors.primaryContainer)
                            .cornerRadius(12.dp)
                            .padding(horizontal = 10.dp, vertical = 6.dp)
                            .clickable(openNotes),
                        content = SiqiQuickNoteWidgetContents.quickNoteLabel
                    )
                }
            }
        }
    }
}
