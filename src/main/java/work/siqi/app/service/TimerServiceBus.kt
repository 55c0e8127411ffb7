/*
 * Holds one shared timer state as a process-wide StateFlow that readers collect and writers
 * replace through copy-based transitions. Every change goes through MutableStateFlow.update, so
 * concurrent callers retry against the latest value instead of losing each other's writes.
 * Settings changes leave a running timer of the same mode untouched.
 */
package work.siqi.app.service

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object TimerServiceBus {
    private val _state = MutableStateFlow(TimerServiceState())
    val state: StateFlow<TimerServiceState> = _state.asStateFlow()

    /**
     * Transform must have no side effects, because update may call it again when another write
     * wins the race.
     */
    internal fun update(transform: (TimerServiceState) -> TimerServiceState) {
        _state.update(transform)
    }

    fun clearAlertMessage() {
        _state.update { it.copy(lastAlertMessage = null) }
    }

    /**
     * Selecting another mode ends the previous mode's run, since the service drives only the
     * active mode; selecting the active mode changes nothing.
     */
    fun selectMode(mode: TimerMode) {
        _state.update { state ->
            if (state.activeMode == mode) state
            else state.copy(activeMode = mode, isRunning = false, isPaused = false)
        }
    }

    fun configureCountdown(totalMs: Long) {
        // Anything under one second becomes 1000 ms, so a total of 0 or less gives a 1 s
        // countdown.
        val safeTotal = totalMs.coerceAtLeast(1_000L)
        // A running countdown ignores the new total, and the value is not stored for later.
        _state.update { state ->
            if (state.isRunning && state.activeMode == TimerMode.COUNTDOWN) state
            else state.copy(countdownTotalMs = safeTotal, countdownRemainingMs = safeTotal)
        }
    }

    fun configurePomodoro(focusMinutes: Int, breakMinutes: Int) {
        // Focus clamps to 1..120 minutes and break to 1..60, so 200 focus minutes becomes 120.
        val safeFocus = focusMinutes.coerceIn(1, 120)
        val safeBreak = breakMinutes.coerceIn(1, 60)
        _state.update { state ->
            state.copy(
                pomodoroFocusMinutes = safeFocus,
                pomodoroBreakMinutes = safeBreak,
                pomodoroRemainingMs = if (state.isRunning && state.activeMode == TimerMode.POMODORO) {
                    state.pomodoroRemainingMs
                } else {
                    // When no pomodoro is running, remaining time restarts from the current phase,
                    // e.g. the break phase with 10 break minutes gives 600,000 ms.
                    if (state.pomodoroPhase == PomodoroPhase.FOCUS) safeFocus * 60_000L else safeBreak * 60_000L
                }
            )
        }
    }

    fun recordLap() {
        // Prepends the cumulative elapsed time, newest first, and does nothing outside stopwatch
        // mode or before any time has elapsed.
        _state.update { state ->
            if (state.activeMode != TimerMode.STOPWATCH || state.stopwatchElapsedMs <= 0L) state
            else state.copy(laps = listOf(state.stopwatchElapsedMs) + state.laps)
        }
    }

    /**
     * Run and pause flags clear only when the reset mode is the active one, so resetting another
     * mode never stops the running timer.
     */
    fun resetMode(mode: TimerMode) {
        _state.update { state ->
            when (mode) {
                TimerMode.COUNTDOWN -> state.copy(
                    isRunning = if (state.activeMode == TimerMode.COUNTDOWN) false else state.isRunning,
                    isPaused = if (state.activeMode == TimerMode.COUNTDOWN) false else state.isPaused,
                    countdownRemainingMs = state.countdownTotalMs
                )
                TimerMode.STOPWATCH -> state.copy(
                    isRunning = if (state.activeMode == TimerMode.STOPWATCH) false else state.isRunning,
                    isPaused = if (state.activeMode == TimerMode.STOPWATCH) false else state.isPaused,
                    stopwatchElapsedMs = 0L,
                    laps = emptyList()
                )
                TimerMode.POMODORO -> state.copy(
                    isRunning = if (state.activeMode == TimerMode.POMODORO) false else state.isRunning,
                    isPaused = if (state.activeMode == TimerMode.POMODORO) false else state.isPaused,
                    pomodoroPhase = PomodoroPhase.FOCUS,
                    pomodoroRemainingMs = state.pomodoroFocusMinutes * 60_000L
                )
            }
        }
    }
}
