/*
 * Holds an immutable snapshot of the workflow editor: the definition with its graph, selection and
 * connect-mode source, per-node run records, failure and summary text, and the node under edit.
 */
package work.siqi.app.ui.workflow

import work.siqi.app.core.workflow.WorkflowGraph
import work.siqi.app.core.workflow.WorkflowNode
import work.siqi.app.core.workflow.WorkflowNodeRunRecord
import work.siqi.app.domain.model.WorkflowDefinition

/**
 * Only workflow and graph lack defaults, so a fresh editor starts unselected, idle and with no run
 * results; every property is val, so updates go through copy.
 */
data class WorkflowEditorState(
    val workflow: WorkflowDefinition,
    val graph: WorkflowGraph,
    val selectedNodeId: String? = null,
    val isConnectMode: Boolean = false,
    val connectSourceNodeId: String? = null,
    val isRunning: Boolean = false,
    val nodeRuns: Map<String, WorkflowNodeRunRecord> = emptyMap(),
    val failedNodeId: String? = null,
    val lastRunSummary: String? = null,
    val editingNode: WorkflowNode? = null,
)
