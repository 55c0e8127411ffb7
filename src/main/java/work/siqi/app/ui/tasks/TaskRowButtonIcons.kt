/*
 * Icon contents of the task row's buttons, kept as shared lambdas so every row reuses the same
 * instances: stop, retry and details.
 */
package work.siqi.app.ui.tasks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Replay
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object TaskRowButtonIcons {
    val stopIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Stop, contentDescription = "停止任务") }
    val retryIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Replay, contentDescription = "重试任务") }
    val detailsIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Info, contentDescription = "任务详情") }
}
