/*
 * Supplies the stopwatch pause/resume button's content as a RowScope lambda, so a caller can pass
 * it straight to a Button's content slot.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import work.siqi.app.service.TimerServiceState

@Composable
internal inline fun TimerPauseButtonContent(
    timerStateDelegate: State<TimerServiceState>,
): @Composable (RowScope.() -> Unit) = {
    if (timerStateDelegate.value.isPaused) {
        Icon(Icons.Outlined.PlayArrow, contentDescription = null)
        Text(" \u7ee7\u7eed")
    } else {
        Icon(Icons.Outlined.Pause, contentDescription = null)
        Text(" \u6682\u505c")
    }
}
