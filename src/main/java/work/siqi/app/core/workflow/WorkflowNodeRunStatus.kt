/*
 * Lifecycle states of a node run, each with a Chinese display label.
 */
package work.siqi.app.core.workflow

enum class WorkflowNodeRunStatus(val displayName: String) {
    PENDING("待执行"),
    RUNNING("执行中"),
    SUCCEEDED("成功"),
    FAILED("失败"),
    SKIPPED("已跳过")
}
