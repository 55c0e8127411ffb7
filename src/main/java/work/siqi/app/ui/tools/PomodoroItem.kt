/*
 * Draws the Pomodoro timer card and sends its button presses to the foreground timer service.
 * Everything shown is read from the shared State<TimerServiceState>, so the phase tags, countdown
 * text and progress bar update on recomposition whenever the service publishes new state. While
 * Pomodoro is not the active mode, only a start button is offered. Starting selects the mode on
 * TimerServiceBus and then makes sure the service is running. Once active, the row offers
 * pause/resume, skip-phase and reset instead.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.service.PomodoroPhase
import work.siqi.app.service.TimerForegroundService
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus
import work.siqi.app.service.TimerServiceState
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiStatusTag

/**
 * The constructor takes everything the card needs, because invoke has no other parameters to draw
 * from. hasNotifPermission is a MutableState owned by the caller, so writes to it are seen by any
 * other UI reading the same state.
 */
internal class PomodoroItem(
    private val timerState: State<TimerServiceState>,
    private val isThisModeActive: Boolean,
    private val notifLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val context: Context,
    private val onShowMessage: (String) -> Unit,
    private val hasNotifPermission: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Fraction of the current phase that is still remaining
        val totalMs = (if (timerState.value.pomodoroPhase == PomodoroPhase.FOCUS) timerState.value.pomodoroFocusMinutes else timerState.value.pomodoroBreakMinutes) * 60_000L
        // The phase length comes from the focus or break minutes, depending on the current phase.
        // With 25 focus minutes, totalMs is 1,500,000; if 375,000 ms remain, progress is 0.25, so
        // the bar empties as the phase runs down. A zero-minute phase yields 0f instead of
        // dividing by zero, and coerceIn keeps the value within 0..1.
        val progress = if (totalMs > 0L) (timerState.value.pomodoroRemainingMs.toFloat() / totalMs.toFloat()).coerceIn(0f, 1f) else 0f
        SiqiPanel {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    SiqiStatusTag(timerState.value.pomodoroPhase.label)
                    SiqiStatusTag("已完成 ${timerState.value.completedPomodoros} 个番茄")
                }

                Text(
                    text = AndroidUiHelper.formatDurationMillis(timerState.value.pomodoroRemainingMs),
                    style = MaterialTheme.typography.displaySmall.copy(fontFamily = FontFamily.Monospace),
                    color = MaterialTheme.colorScheme.primary
                )

                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth()
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // isThisModeActive is fixed when the object is built, so the button set
                    // switches only when the caller creates a new PomodoroItem with a different
                    // flag.
                    if (!isThisModeActive) {
                        Button(
                            onClick = { startServiceForMode(notifLauncher, context, onShowMessage, hasNotifPermission, TimerMode.POMODORO) },
                            modifier = Modifier.weight(1f)
                        ) {
                            startButtonContent(timerState)
                        }
                    } else {
                        Button(
                            onClick = { TimerForegroundService.togglePauseResume(context) },
                            modifier = Modifier.weight(1f)
                        ) {
                            pauseResumeContent(timerState)
                        }
                        FilledTonalButton(
                            onClick = { TimerForegroundService.skipPomodoroPhase(context) }
                        ) { Text("跳过阶段") }
                        // The service is stopped first, then the Pomodoro state on the bus is
                        // reset, so the card returns to its start button.
                        OutlinedButton(
                            onClick = {
                                TimerForegroundService.stop(context)
                                TimerServiceBus.resetMode(TimerMode.POMODORO)
                            }
                        ) { Text("重置") }
                    }
                }
            }
        }
    }
}

/**
 * Starting does not depend on notification permission. A disabled notification setting only
 * produces a warning message, and the service is started anyway.
 */
internal fun startServiceForMode(
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
    showMessage: (String) -> Unit,
    hasNotifPermission: MutableState<Boolean>,
    mode: TimerMode,
) {
    // The shared flag is set from the system setting, so it stays false when notifications are off.
    hasNotifPermission.value = NotificationManagerCompat.from(context).areNotificationsEnabled()
    if (!hasNotifPermission.value) {
        showMessage("通知权限已关闭，后台计时通知可能无法显示")
    }
    // The mode is selected on the bus before the service is started, so the service finds Pomodoro
    // as the selected mode when it starts.
    TimerServiceBus.selectMode(mode)
    TimerForegroundService.ensureStateServiceRunning(context)
}

@Composable
private fun startButtonContent(timerState: State<TimerServiceState>) {
    // The label follows the service's currently active mode, not this card. When STOPWATCH is
    // active it shows the timer icon with the generic start label; every other mode, or none, gets
    // the generic play label.
    when (timerState.value.activeMode) {
        TimerMode.STOPWATCH -> {
            Icon(Icons.Outlined.Timer, contentDescription = null)
            Spacer(modifier = Modifier.width(8.dp))
            Text("开始计时")
        }

        else -> {
            Icon(Icons.Outlined.PlayArrow, contentDescription = null)
            Spacer(modifier = Modifier.width(8.dp))
            Text("开始计时")
        }
    }
}

@Composable
private fun pauseResumeContent(timerState: State<TimerServiceState>) {
    // While this mode is active but paused, the button shows the play icon and 继续, and the same
    // click resumes the timer through togglePauseResume.
    Icon(
        imageVector = if (!timerState.value.isPaused) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
        contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(if (!timerState.value.isPaused) "暂停" else "继续")
}
