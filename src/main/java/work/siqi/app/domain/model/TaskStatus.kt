/*
 * Lists task lifecycle states with display labels, and parses them back from stored names.
 */
package work.siqi.app.domain.model

/** 任务生命周期状态。 */
enum class TaskStatus(val displayName: String) {
    QUEUED("排队中"),
    RUNNING("运行中"),
    SUCCEEDED("已完成"),
    FAILED("失败"),
    CANCELLED("已取消");

    /**
     * For example, "running" yields RUNNING, while "done" matches no entry and becomes QUEUED.
     */
    companion object {
        /** 按名称（忽略大小写）解析任务状态，未知值回落为 QUEUED。 */
        fun fromName(name: String): TaskStatus =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: QUEUED
    }
}
