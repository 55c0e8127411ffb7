/*
 * The two pomodoro phases, focus and break, each carrying a label string.
 */
package work.siqi.app.service

enum class PomodoroPhase(val label: String) {
    FOCUS("专注阶段"),
    BREAK("休息阶段")
}
