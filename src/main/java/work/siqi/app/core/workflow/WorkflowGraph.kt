/*
 * Serializable container for a workflow's nodes and the edges between them; both lists default to
 * empty.
 */
package work.siqi.app.core.workflow

import kotlinx.serialization.Serializable

@Serializable
data class WorkflowGraph(
    val nodes: List<WorkflowNode> = emptyList(),
    val edges: List<WorkflowEdge> = emptyList(),
)
