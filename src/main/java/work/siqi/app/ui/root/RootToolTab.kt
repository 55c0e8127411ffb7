/*
 * Root tool tabs in declaration order, each carrying a fixed label string.
 */
package work.siqi.app.ui.root

enum class RootToolTab(val label: String) {
    SHELL("Shell 执行"),
    PACKAGES("冻结/解冻"),
    HOSTS("Hosts 编辑"),
    BOOT("启动管理"),
    HARDWARE("CPU/电池只读"),
    AUDIT("审计日志"),
}
