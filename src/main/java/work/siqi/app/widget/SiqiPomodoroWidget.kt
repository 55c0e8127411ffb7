/*
 * Draws the pomodoro widget from the shared timer state, collected inside provideContent so that a
 * running session redraws as the state changes. It builds a running, paused or standby status line
 * and formats the remaining time. It passes both, with the completed count, to
 * SiqiPomodoroWidgetContent.
 */
package work.siqi.app.widget

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus

class SiqiPomodoroWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) = provideContent {
        // Glance calls provideGlance once per session; update() on a running session only
        // recomposes, so the state is read here rather than once before provideContent.
        val timerState by TimerServiceBus.state.collectAsState()
        // Running and paused cannot both be true. Another mode or a stopped timer falls through to
        // standby.
        val isActivePomodoro = timerState.activeMode == TimerMode.POMODORO &&
            timerState.isRunning && !timerState.isPaused
        val isPausedPomodoro =
            timerState.activeMode == TimerMode.POMODORO && timerState.isRunning && timerState.isPaused

        val currentRemainingMs = timerState.pomodoroRemainingMs
        val displayMs = currentRemainingMs
        val remainingText = AndroidUiHelper.formatDurationMillis(displayMs)

        GlanceTheme(colors = SiqiWidgetShared.colors) {
            SiqiPomodoroWidgetContent(
                context,
                when {
                    isActivePomodoro -> "${timerState.pomodoroPhase.label} · 运行中"
                    isPausedPomodoro -> "${timerState.pomodoroPhase.label} · 已暂停"
                    else -> "${timerState.pomodoroPhase.label} · 待机"
                },
                remainingText,
                timerState.completedPomodoros,
                isActivePomodoro
            )
        }
    }
}
