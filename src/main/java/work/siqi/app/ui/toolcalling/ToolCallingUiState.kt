package work.siqi.app.ui.toolcalling

import work.siqi.app.core.toolcalling.ToolCallExecutionResult
import work.siqi.app.core.toolcalling.ToolSpec
import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.QuickNote
import work.siqi.app.domain.model.ToolExecutionLog

/**
 * Manual test-bench state: keeps selected tool + arguments + execution log.
 */
data class ToolCallingUiState(
    val selectedTab: ToolCallingTab = ToolCallingTab.TESTER,
    val tools: List<ToolSpec> = emptyList(),
    val selectedTool: ToolSpec? = null,
    val argumentsInput: String = "{}",
    val isExecuting: Boolean = false,
    val lastResult: ToolCallExecutionResult? = null,
    val pendingHighRiskConfirm: ToolSpec? = null,
    val settings: AppSettings = AppSettings(),
    val logs: List<ToolExecutionLog> = emptyList(),
    val quickNotes: List<QuickNote> = emptyList()
)
