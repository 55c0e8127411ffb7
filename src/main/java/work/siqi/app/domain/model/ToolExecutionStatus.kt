/*
 * Enumerates tool execution outcomes with display labels, and parses them back from stored names.
 */
package work.siqi.app.domain.model

/** 工具执行结果状态。 */
enum class ToolExecutionStatus(val displayName: String) {
    SUCCEEDED("成功"),
    FAILED("失败"),
    DENIED("已拒绝"),
    TIMEOUT("超时");

    /**
     * Unmatched text reads as a failure, so "ok" becomes FAILED rather than SUCCEEDED.
     */
    companion object {
        /** 按名称（忽略大小写）解析执行状态，未知值回落为 FAILED。 */
        fun fromName(name: String): ToolExecutionStatus =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: FAILED
    }
}
