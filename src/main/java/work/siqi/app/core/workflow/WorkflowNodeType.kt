/*
 * Serializable kinds of workflow node, each with a full display name and a shorter badge label.
 */
package work.siqi.app.core.workflow

import kotlinx.serialization.Serializable

@Serializable
enum class WorkflowNodeType(val displayName: String, val badge: String) {
    TRIGGER("触发器", "触发"),
    AI_CHAT("AI 对话", "AI"),
    TOOL_CALL("工具调用", "工具"),
    CONDITION("条件分支", "条件"),
    OUTPUT("输出动作", "输出")
}
