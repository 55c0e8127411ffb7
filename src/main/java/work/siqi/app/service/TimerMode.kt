/*
 * The three timer modes that TimerServiceState tracks, each carrying a label string.
 */
package work.siqi.app.service

enum class TimerMode(val label: String) {
    COUNTDOWN("倒计时"),
    STOPWATCH("秒表"),
    POMODORO("番茄钟")
}
