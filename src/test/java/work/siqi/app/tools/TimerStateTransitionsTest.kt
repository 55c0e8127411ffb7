package work.siqi.app.tools

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import work.siqi.app.service.PomodoroPhase
import work.siqi.app.service.TimerForegroundService
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus
import work.siqi.app.service.TimerServiceState

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class TimerStateTransitionsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val state get() = TimerServiceBus.state.value

    @Before
    fun freshBus() = TimerServiceBus.update { TimerServiceState() }

    @Test
    fun busSettingsLapsAndResetsKeepTheRunningTimer() {
        TimerServiceBus.configureCountdown(0)
        assertEquals(1_000L, state.countdownRemainingMs)
        TimerServiceBus.configurePomodoro(200, 0)
        assertEquals(120, state.pomodoroFocusMinutes)
        assertEquals(1, state.pomodoroBreakMinutes)
        assertEquals(120 * 60_000L, state.pomodoroRemainingMs)

        TimerForegroundService.start(app, TimerMode.COUNTDOWN)
        TimerServiceBus.configureCountdown(90_000)
        assertEquals(1_000L, state.countdownTotalMs)
        TimerServiceBus.recordLap()
        assertEquals(emptyList<Long>(), state.laps)
        TimerServiceBus.resetMode(TimerMode.STOPWATCH)
        assertTrue(state.isRunning)

        TimerForegroundService.togglePauseResume(app)
        assertTrue(state.isPaused)
        TimerServiceBus.selectMode(TimerMode.STOPWATCH)
        assertFalse(state.isRunning || state.isPaused)
        TimerForegroundService.togglePauseResume(app)
        assertFalse(state.isPaused)
    }

    @Test
    fun serviceTicksEndCountdownAndAdvancePomodoroPhases() {
        val service = ServiceDriver(TimerForegroundService::class.java)
        TimerServiceBus.configureCountdown(2_000)
        TimerForegroundService.start(app, TimerMode.COUNTDOWN)
        service.pump()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(state.isRunning)
        assertEquals(0L, state.countdownRemainingMs)
        assertEquals("00:02 倒计时已结束", state.lastAlertMessage)
        service.pump()

        TimerForegroundService.start(app, TimerMode.COUNTDOWN)
        assertEquals(2_000L, state.countdownRemainingMs)
        TimerForegroundService.stop(app)

        TimerServiceBus.configurePomodoro(1, 1)
        TimerForegroundService.start(app, TimerMode.POMODORO)
        service.pump()
        TimerForegroundService.skipPomodoroPhase(app)
        assertEquals(PomodoroPhase.BREAK, state.pomodoroPhase)
        assertEquals(0, state.completedPomodoros)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(PomodoroPhase.FOCUS, state.pomodoroPhase)
        assertEquals("休息结束，进入专注阶段", state.lastAlertMessage)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(1, state.completedPomodoros)
        assertTrue(state.isRunning)
        TimerForegroundService.stop(app)
        service.pump()
    }
}
