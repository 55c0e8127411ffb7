package work.siqi.app.domain.model

/** 工作流定义，步骤以 JSON 形式保存。 */
data class WorkflowDefinition(
    val id: String,
    val name: String,
    val description: String,
    val triggerType: String,
    val stepsJson: String,
    val isEnabled: Boolean,
    val lastRunAt: Long?,
    val updatedAt: Long
)
