/*
 * Immutable snapshot of all three timers, the run and pause flags, and a pending alert message.
 * The defaults give a 5-minute countdown and 25 focus and 5 break minutes.
 */
package work.siqi.app.service

data class TimerServiceState(
    val activeMode: TimerMode = TimerMode.COUNTDOWN,
    val isRunning: Boolean = false,
    val isPaused: Boolean = false,
    val countdownTotalMs: Long = 5 * 60 * 1000L,
    val countdownRemainingMs: Long = 5 * 60 * 1000L,
    val stopwatchElapsedMs: Long = 0L,
    val laps: List<Long> = emptyList(),
    val pomodoroFocusMinutes: Int = 25,
    val pomodoroBreakMinutes: Int = 5,
    val pomodoroPhase: PomodoroPhase = PomodoroPhase.FOCUS,
    val pomodoroRemainingMs: Long = 25 * 60 * 1000L,
    val completedPomodoros: Int = 0,
    val lastAlertMessage: String? = null
)
