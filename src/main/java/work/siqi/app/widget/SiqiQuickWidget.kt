/*
 * Draws the 2x2 AI quick-entry widget: tapping the card opens the app's workbench, and the
 * labelled button at the bottom opens the default chat session directly.
 */
package work.siqi.app.widget

import android.content.Context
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
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import work.siqi.app.ui.navigation.SiqiRoutes

class SiqiQuickWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceTheme(colors = SiqiWidgetShared.colors) {
                Column(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .background(GlanceTheme.colors.widgetBackground)
                        .cornerRadius(16.dp)
                        .padding(12.dp)
                        .clickable(SiqiWidgetShared.openRouteAction(context, SiqiRoutes.HOME)),
                ) {
                    Text(
                        "思祈.Work",
                        style = TextStyle(
                            color = GlanceTheme.colors.onSurface,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Text(
                        "AI 工作台 · 多会话",
                        style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 11.sp)
                    )
                    Spacer(GlanceModifier.defaultWeight())
                    // The button has its own click action, so it opens the chat instead of the
                    // workbench the card opens.
                    Column(
                        modifier = GlanceModifier
                            .fillMaxWidth()
                            .background(GlanceTheme.colors.primaryContainer)
                            .cornerRadius(12.dp)
                            .padding(horizontal = 10.dp, vertical = 8.dp)
                            .clickable(SiqiWidgetShared.openRouteAction(context, SiqiRoutes.CHAT_DEFAULT)),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        content = SiqiQuickWidgetContents.openChatLabel
                    )
                }
            }
        }
    }
}
