package work.siqi.app.core.toolcalling

/**
 * 挂起中的工具调用审批请求（高风险阻塞确认）。
 *
 * @property callId 工具调用 ID
 * @property toolName 工具名
 * @property displayName 展示名
 * @property permissionDeclaration 权限声明
 * @property requiresConfirmation 该工具是否需要人工确认
 * @property argumentsJson 调用入参 JSON
 */
data class PendingToolCallApproval(
    val callId: String,
    val toolName: String,
    val displayName: String,
    val permissionDeclaration: String,
    val requiresConfirmation: Boolean,
    val argumentsJson: String,
)
