/*
 * Serializable workflow node with a type, title, position (defaulting to 40, 40) and string
 * settings.
 */
package work.siqi.app.core.workflow

import kotlinx.serialization.Serializable

@Serializable
data class WorkflowNode(
    val id: String,
    val type: WorkflowNodeType,
    val title: String,
    val x: Float = 40f,
    val y: Float = 40f,
    val config: Map<String, String> = emptyMap()
)
