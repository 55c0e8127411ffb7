/*
 * Three choices for which installed apps to list, each with a display label.
 */
package work.siqi.app.ui.system

/** 应用列表过滤：按类型（用户/系统/全部） */
enum class AppListFilter(val label: String) {
    USER("用户应用"),
    SYSTEM("系统应用"),
    ALL("全部应用")
}
