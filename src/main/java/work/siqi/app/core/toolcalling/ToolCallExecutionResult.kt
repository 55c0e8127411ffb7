/*
 * Holds the outcome of one tool call, keyed by callId and toolName, with the raw JSON output, a
 * summary and the elapsed time.
 */
package work.siqi.app.core.toolcalling

import work.siqi.app.domain.model.ToolExecutionStatus

/**
 * 单次工具调用执行结果。
 *
 * @property callId 调用唯一标识
 * @property toolName 工具名
 * @property status 执行状态
 * @property rawOutputJson 工具执行原始结构化 JSON 输出
 * @property summary 摘要文本
 * @property durationMs 耗时（毫秒）
 */
data class ToolCallExecutionResult(
    val callId: String,
    val toolName: String,
    val status: ToolExecutionStatus,
    val rawOutputJson: String,
    val summary: String,
    val durationMs: Long,
) {
    /**
     * Recomputed from status on every read; every ToolExecutionStatus value other than SUCCEEDED
     * gives false.
     */
    val isSuccess: Boolean get() = status == ToolExecutionStatus.SUCCEEDED
}
