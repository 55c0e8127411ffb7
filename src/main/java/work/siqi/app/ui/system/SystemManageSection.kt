/*
 * Five system management sections, each paired with the label shown for it.
 */
package work.siqi.app.ui.system

/** 系统管理板块枚举 */
enum class SystemManageSection(val label: String) {
    MEMORY_ADVICE("内存建议"),
    STORAGE_ANALYSIS("存储分析"),
    BATTERY_OPT("电池优化"),
    APP_MANAGER("应用管理"),
    PERMISSIONS("权限管理")
}
