/*
 * Handles a widget tap by reading the shared timer state and either toggling pause or resume on a
 * running pomodoro or starting a new one. It then redraws the tapped widget.
 */
package work.siqi.app.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import work.siqi.app.service.TimerForegroundService
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus

class PomodoroWidgetToggleCallback : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        // This is a single read taken before either service call.
        val timerState = TimerServiceBus.state.value
        val isActivePomodoro =
            timerState.activeMode == TimerMode.POMODORO && timerState.isRunning

        // isPaused is not checked, so a paused pomodoro also goes to togglePauseResume rather than
        // to a fresh start.
        if (isActivePomodoro) {
            TimerForegroundService.togglePauseResume(context)
        } else {
            TimerForegroundService.start(context, TimerMode.POMODORO)
        }

        // Redraws only the widget identified by glanceId, through a new SiqiPomodoroWidget
        // instance.
        SiqiPomodoroWidget().update(context, glanceId)
    }
}
