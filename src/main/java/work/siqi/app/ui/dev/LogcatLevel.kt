/*
 * Logcat priority levels, each pairing its one-letter code with a filter label.
 */
package work.siqi.app.ui.dev

enum class LogcatLevel(
    val code: Char,
    val label: String
) {
    VERBOSE(code = 'V', label = "全部 V"),
    DEBUG(code = 'D', label = "D+"),
    INFO(code = 'I', label = "I+"),
    WARN(code = 'W', label = "W+"),
    ERROR(code = 'E', label = "E")
}
