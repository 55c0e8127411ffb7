/*
 * Lays out the 2x2 pomodoro widget: phase and status, the remaining time, the completed count and
 * a start/pause button that runs PomodoroWidgetToggleCallback. Tapping elsewhere opens the timer
 * tool in the app.
 */
package work.siqi.app.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.Button
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import work.siqi.app.ui.navigation.SiqiRoutes

/**
 * isActive is true only for a running, unpaused pomodoro; it picks the button label and the status
 * colour.
 */
@Composable
internal fun SiqiPomodoroWidgetContent(
    context: Context,
    statusText: String,
    remainingText: String,
    completedCount: Int,
    isActive: Boolean
) {
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(GlanceTheme.colors.widgetBackground)
            .cornerRadius(16.dp)
            .padding(12.dp)
            .clickable(SiqiWidgetShared.openRouteAction(context, SiqiRoutes.TOOL_TIMER))
    ) {
        Text(
            "番茄钟",
            style = TextStyle(
                color = GlanceTheme.colors.onSurface,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        )
        Text(
            statusText,
            style = TextStyle(
                color = if (isActive) GlanceTheme.colors.primary else GlanceTheme.colors.onSurfaceVariant,
                fontSize = 11.sp
            ),
            maxLines = 1
        )
        Spacer(GlanceModifier.defaultWeight())
        Text(
            remainingText,
            style = TextStyle(
                color = GlanceTheme.colors.onSurface,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
        )
        Text(
            "已完成 $completedCount 个番茄",
            style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 11.sp)
        )
        Spacer(GlanceModifier.height(6.dp))
        Button(
            text = if (isActive) "暂停" else "开始",
            onClick = actionRunCallback<PomodoroWidgetToggleCallback>(),
            modifier = GlanceModifier.fillMaxWidth()
        )
    }
}
