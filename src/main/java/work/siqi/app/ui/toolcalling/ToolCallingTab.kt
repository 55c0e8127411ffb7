/*
 * Lists the tool-calling screen's three tabs, each with a Chinese display label.
 */
package work.siqi.app.ui.toolcalling

enum class ToolCallingTab(val label: String) {
    TESTER("手动测试台"),
    LOGS("执行记录"),
    NOTES("快速笔记库")
}
