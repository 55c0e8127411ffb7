/*
 * Lists the three root check outcomes, each with a display label.
 */
package work.siqi.app.core

enum class RootCheckState(val displayName: String) {
    ROOTED("已 Root"),
    NOT_ROOTED("未 Root"),
    UNKNOWN("未知（检测失败）")
}
