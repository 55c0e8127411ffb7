package work.siqi.app.domain.model

/** 工具执行明细，记录参数、结果、耗时与状态。 */
data class ToolExecutionLog(
    val id: String,
    val sessionId: String? = null,
    val toolName: String,
    val argumentsJson: String,
    val resultSummary: String,
    val rawResult: String,
    val durationMs: Long,
    val status: ToolExecutionStatus,
    val executedAt: Long
)
