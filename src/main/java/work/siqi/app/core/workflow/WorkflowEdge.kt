/*
 * Serializable link from one workflow node to another, referenced by node ids, with an optional
 * label.
 */
package work.siqi.app.core.workflow

import kotlinx.serialization.Serializable

@Serializable
data class WorkflowEdge(
    val id: String,
    val fromNodeId: String,
    val toNodeId: String,
    val label: String = "",
)
