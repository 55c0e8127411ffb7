/*
 * Possible outcomes of a root command, each with a label for display.
 */
package work.siqi.app.domain.model

enum class RootAuditStatus(val displayName: String) {
    SUCCEEDED("成功"),
    FAILED("失败"),
    BLOCKED("已拦截");

    companion object {
        fun fromName(name: String): RootAuditStatus {
            // The name match ignores case, and any unknown name falls back to FAILED.
            return entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: FAILED
        }
    }
}
