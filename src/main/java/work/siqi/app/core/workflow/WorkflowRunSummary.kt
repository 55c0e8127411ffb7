/*
 * Whole-run outcome: success flag, message, per-node records and an optional failed node id.
 */
package work.siqi.app.core.workflow

data class WorkflowRunSummary(
    val succeeded: Boolean,
    val failedNodeId: String? = null,
    val message: String,
    val nodeResults: Map<String, WorkflowNodeRunRecord>
)
