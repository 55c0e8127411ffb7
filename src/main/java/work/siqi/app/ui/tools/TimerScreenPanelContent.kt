/*
 * Builds the stopwatch panel: a monospace elapsed-time readout above a row of buttons chosen by
 * isThisModeActive. When inactive, the row offers a start button; when active, it offers
 * pause/resume through TimerForegroundService and lap recording through TimerServiceBus. Each
 * click handler is held in remember, so the same instance survives recompositions until its keys
 * change.
 */
package work.siqi.app.ui.tools

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.RestartAlt
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.service.TimerForegroundService
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus
import work.siqi.app.service.TimerServiceState

@Composable
internal inline fun TimerScreenPanelContent(
    timerStateDelegate: State<TimerServiceState>,
    isThisModeActive: Boolean,
    notifLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
    noinline onShowMessage: (String) -> Unit,
    hasNotifPermissionDelegate: MutableState<Boolean>,
): @Composable () -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Reading timerStateDelegate.value here makes this Text recompose on every state change,
        // so the readout follows stopwatchElapsedMs.
        Text(
            AndroidUiHelper.formatDurationMillis(timerStateDelegate.value.stopwatchElapsedMs, true),
            style = MaterialTheme.typography.displaySmall.copy(fontFamily = FontFamily.Monospace),
            color = MaterialTheme.colorScheme.primary,
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only one branch is composed at a time, so the start button never appears with the
            // pause and lap pair; reset sits outside the if/else and always shows.
            if (!isThisModeActive) {
                // The start handler forwards the launcher, context, message callback and
                // permission flag holder with TimerMode.STOPWATCH, so starting from this panel
                // always targets the stopwatch mode.
                val startTimer: () -> Unit = remember(notifLauncher, context, onShowMessage) {
                    {
                        startServiceForMode(notifLauncher, context, onShowMessage, hasNotifPermissionDelegate, TimerMode.STOPWATCH)
                        kotlin.Unit
                    }
                }
                Button(
                    onClick = startTimer,
                    modifier = Modifier.weight(1f),
                ) {
                    Icon(Icons.Outlined.PlayArrow, contentDescription = null)
                    Text(" \u5f00\u59cb")
                }
            } else {
                val togglePause: () -> Unit = remember(context) {
                    {
                        TimerForegroundService.togglePauseResume(context)
                        kotlin.Unit
                    }
                }
                // The content comes from TimerPauseButtonContent, which reads the same state
                // holder, so the label switches with isPaused while this handler stays unchanged.
                Button(
                    onClick = togglePause,
                    modifier = Modifier.weight(1f),
                    content = TimerPauseButtonContent(timerStateDelegate),
                )
                // No keys are needed because the handler captures nothing from composition.
                val recordLap: () -> Unit = remember {
                    {
                        TimerServiceBus.recordLap()
                        kotlin.Unit
                    }
                }
                FilledTonalButton(
                    onClick = recordLap,
                    modifier = Modifier.weight(1f),
                ) {
                    Icon(Icons.Outlined.Timer, contentDescription = null)
                    Text(" \u6253\u70b9")
                }
            }
            // The flag is copied into a local and used as a remember key, so the reset handler is
            // rebuilt when the mode becomes active or inactive instead of keeping the first value
            // it saw.
            val isActive = isThisModeActive
            val reset: () -> Unit = remember(isActive, context) {
                {
                    // The service is stopped only while this mode is active, but the stopwatch
                    // entry on TimerServiceBus is reset in both cases, so reset while idle clears
                    // the bus state without touching the service.
                    if (isActive) TimerForegroundService.stop(context)
                    TimerServiceBus.resetMode(TimerMode.STOPWATCH)
                    kotlin.Unit
                }
            }
            OutlinedButton(onClick = reset) {
                Icon(Icons.Outlined.RestartAlt, contentDescription = null)
                Text(" \u91cd\u7f6e")
            }
        }
    }
}
