/*
 * Wraps the stopwatch panel in a LazyItemScope lambda, so it can be placed as one item of a lazy
 * list, and forwards every argument unchanged to TimerScreenPanelContent inside a SiqiPanel.
 */
package work.siqi.app.ui.tools

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import work.siqi.app.service.TimerServiceState
import work.siqi.app.ui.theme.SiqiPanel

/**
 * onShowMessage must be noinline because the returned lambda captures it rather than calling it in
 * place.
 */
@Composable
internal inline fun TimerScreenItemContent(
    timerStateDelegate: State<TimerServiceState>,
    isThisModeActive: Boolean,
    notifLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
    noinline onShowMessage: (String) -> Unit,
    hasNotifPermissionDelegate: MutableState<Boolean>,
): @Composable (LazyItemScope.() -> Unit) = {
    // -- 秒表模式 --
    SiqiPanel(
        content = TimerScreenPanelContent(
            timerStateDelegate,
            isThisModeActive,
            notifLauncher,
            context,
            onShowMessage,
            hasNotifPermissionDelegate,
        ),
    )
}
