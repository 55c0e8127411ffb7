/*
 * Draws the pomodoro widget from one read of the shared timer state, taken before provideContent.
 * It builds a running, paused or standby status line and formats the remaining time. It passes
 * both, with the completed count, to SiqiPomodoroWidgetContent.
 */
package work.siqi.app.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus

class SiqiPomodoroWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val timerState = TimerServiceBus.state.value
        // Running and paused cannot both be true. Another mode or a stopped timer falls through to
        // standby.
        val isActivePomodoro = timerState.activeMode == TimerMode.POMODORO &&
            timerState.isRunning && !timerState.isPaused
        val isPausedPomodoro =
            timerState.activeMode == TimerMode.POMODORO && timerState.isRunning && timerState.isPaused

        val currentRemainingMs = timerState.pomodoroRemainingMs
        val displayMs = currentRemainingMs
        val remainingText = AndroidUiHelper.formatDurationMillis(displayMs)

        // The snapshot values are captured here, so the view changes only when the widget is
        // updated again.
        provideContent {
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
}
