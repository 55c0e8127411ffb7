/*
 * Filter choices for the task list, each carrying its display label.
 */
package work.siqi.app.ui.tasks

enum class TaskFilter(val label: String) {
    ALL("全部"),
    ACTIVE("排队/运行"),
    SUCCEEDED("已完成"),
    FAILED_OR_CANCELLED("失败/取消"),
}
