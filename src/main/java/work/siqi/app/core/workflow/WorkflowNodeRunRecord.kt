/*
 * Per-node run result: status, output text, optional error and duration in milliseconds.
 */
package work.siqi.app.core.workflow

data class WorkflowNodeRunRecord(
    val nodeId: String,
    val status: WorkflowNodeRunStatus,
    val output: String = "",
    val error: String? = null,
    val durationMs: Long = 0
)
