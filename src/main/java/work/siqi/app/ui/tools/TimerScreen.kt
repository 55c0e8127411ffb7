/*
 * Builds the timer screen: one tab per TimerMode, each showing that mode's panel above its
 * settings (countdown presets, stopwatch laps, pomodoro lengths). Everything shown is read from
 * TimerServiceBus.state, which TimerForegroundService keeps ticking in the background; the panels
 * only send commands to the service and the bus. Alerts the service raises (a countdown ending, a
 * pomodoro phase completing) are shown as messages once and then cleared from the bus. The
 * notification permission is re-read on every resume, so the hint disappears once it is granted.
 */
package work.siqi.app.ui.tools

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.RestartAlt
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.service.TimerForegroundService
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus
import work.siqi.app.service.TimerServiceState
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * 计时器 · 秒表 · 番茄钟。
 */
@Composable
fun TimerScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val timerState = TimerServiceBus.state.collectAsStateWithLifecycle()
    // The tab only chooses which panel is shown; a timer starts in a mode only from that panel.
    val selectedMode = remember { mutableStateOf(TimerServiceBus.state.value.activeMode) }

    val hasNotifPermission = remember {
        mutableStateOf(NotificationManagerCompat.from(context).areNotificationsEnabled())
    }
    val notifLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasNotifPermission.value = granted
        if (!granted) onShowMessage("未授予通知权限，后台计时通知可能无法显示")
    }
    // Re-read on resume, since the permission may have been changed in the system settings.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                hasNotifPermission.value = NotificationManagerCompat.from(context).areNotificationsEnabled()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }

    // Each alert is shown once; clearing it on the bus keeps it from showing again on return.
    val alert = timerState.value.lastAlertMessage
    LaunchedEffect(alert) {
        if (alert != null) {
            onShowMessage(alert)
            TimerServiceBus.clearAlertMessage()
        }
    }

    val countdownTotal = timerState.value.countdownTotalMs / 1000L
    val inputHours = remember { mutableStateOf((countdownTotal / 3600L).toString()) }
    val inputMinutes = remember { mutableStateOf((countdownTotal % 3600L / 60L).toString()) }
    val inputSeconds = remember { mutableStateOf((countdownTotal % 60L).toString()) }
    val focusMinutesText = remember { mutableStateOf(timerState.value.pomodoroFocusMinutes.toString()) }
    val breakMinutesText = remember { mutableStateOf(timerState.value.pomodoroBreakMinutes.toString()) }

    val mode = selectedMode.value
    val isThisModeActive = timerState.value.isRunning && timerState.value.activeMode == mode
    // Built here because it is a composable call; the list below only places it as an item.
    val stopwatchItem = TimerScreenItemContent(
        timerState,
        isThisModeActive,
        notifLauncher,
        context,
        onShowMessage,
        hasNotifPermission,
    )

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "计时器 · 秒表 · 番茄钟",
            subtitle = "前台服务实时通知 · 退出页面后继续计时",
            onNavigateBack = onNavigateBack,
        )
        TabRow(selectedTabIndex = TimerMode.entries.indexOf(mode)) {
            TimerMode.entries.forEach { item ->
                // A running mode is marked in its tab, so it can be found from any other tab.
                val running = timerState.value.isRunning && timerState.value.activeMode == item
                Tab(
                    selected = mode == item,
                    onClick = { selectedMode.value = item },
                    text = { Text(if (running) "${item.label} ●" else item.label) },
                )
            }
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (!hasNotifPermission.value) {
                item {
                    NotificationPermissionHint(notifLauncher)
                }
            }
            when (mode) {
                TimerMode.COUNTDOWN -> {
                    item {
                        CountdownPanel(
                            timerState = timerState,
                            isThisModeActive = isThisModeActive,
                            notifLauncher = notifLauncher,
                            context = context,
                            onShowMessage = onShowMessage,
                            hasNotifPermission = hasNotifPermission,
                        )
                    }
                    val settings = TimerSettingsContent(
                        onShowMessage,
                        isThisModeActive,
                        context,
                        timerState,
                        inputHours,
                        inputMinutes,
                        inputSeconds,
                    )
                    item {
                        SiqiPanel { settings.Content() }
                    }
                }

                TimerMode.STOPWATCH -> {
                    item(content = stopwatchItem)
                    val laps = timerState.value.laps
                    item { SiqiSectionHeader("计次记录（${laps.size}）") }
                    if (laps.isEmpty()) {
                        item { SiqiEmptyState(title = "暂无计次", message = "秒表运行时点击「打点」记录当前累计时间。") }
                    } else {
                        val lapItem = TimerLapItem(laps, timerState, context, onShowMessage)
                        // Laps are stored newest first, so the lap number (not the index) is stable.
                        items(
                            count = laps.size,
                            key = TimerItemKey({ index, _ -> laps.size - index }, laps),
                            contentType = TimerItemContentType(laps),
                        ) { index ->
                            lapItem(this, index)
                        }
                    }
                }

                TimerMode.POMODORO -> {
                    val pomodoro = PomodoroItem(
                        timerState,
                        isThisModeActive,
                        notifLauncher,
                        context,
                        onShowMessage,
                        hasNotifPermission,
                    )
                    item { pomodoro(this) }
                    val config = PomodoroConfigItem(focusMinutesText, breakMinutesText, onShowMessage)
                    item { config(this) }
                }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * The countdown readout with a bar that empties as the time runs down, and the start, pause or
 * resume and reset buttons, the same set the stopwatch panel offers.
 */
@Composable
private fun CountdownPanel(
    timerState: State<TimerServiceState>,
    isThisModeActive: Boolean,
    notifLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
    onShowMessage: (String) -> Unit,
    hasNotifPermission: MutableState<Boolean>,
) {
    val state = timerState.value
    val progress = if (state.countdownTotalMs > 0L) {
        (state.countdownRemainingMs.toFloat() / state.countdownTotalMs.toFloat()).coerceIn(0f, 1f)
    } else {
        0f
    }
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                AndroidUiHelper.formatDurationMillis(state.countdownRemainingMs),
                style = MaterialTheme.typography.displaySmall.copy(fontFamily = FontFamily.Monospace),
                color = MaterialTheme.colorScheme.primary,
            )
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
            Text(
                "总时长 ${AndroidUiHelper.formatDurationMillis(state.countdownTotalMs)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (!isThisModeActive) {
                    Button(
                        onClick = {
                            startServiceForMode(notifLauncher, context, onShowMessage, hasNotifPermission, TimerMode.COUNTDOWN)
                        },
                        modifier = Modifier.weight(1f),
                    ) {
                        Icon(Icons.Outlined.PlayArrow, contentDescription = null)
                        Text(" 开始")
                    }
                } else {
                    Button(
                        onClick = { TimerForegroundService.togglePauseResume(context) },
                        modifier = Modifier.weight(1f),
                        content = TimerPauseButtonContent(timerState),
                    )
                }
                // Reset restores the configured total; the service is stopped only if it runs this mode.
                OutlinedButton(onClick = {
                    if (isThisModeActive) TimerForegroundService.stop(context)
                    TimerServiceBus.resetMode(TimerMode.COUNTDOWN)
                }) {
                    Icon(Icons.Outlined.RestartAlt, contentDescription = null)
                    Text(" 重置")
                }
            }
        }
    }
}

/** Shown while notifications are off; on Android 13+ it can ask for the permission directly. */
@Composable
private fun NotificationPermissionHint(notifLauncher: ManagedActivityResultLauncher<String, Boolean>) {
    SiqiPanel {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "通知已关闭：计时仍会在后台进行，但无法在通知栏显示进度与到时提醒。",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                TextButton(onClick = { notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) }) {
                    Text("授权")
                }
            }
        }
    }
}
