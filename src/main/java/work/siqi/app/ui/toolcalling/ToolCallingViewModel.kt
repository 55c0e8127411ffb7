/*
 * Drives a screen for invoking registered tools by hand. A private state flow holds the selected
 * tool, its editable JSON arguments, the active tab and any high-risk tool awaiting confirmation.
 * That state is merged with settings, recent execution logs and quick notes into the single state
 * the UI observes. A run starts in requestExecuteTool, which either executes at once or parks the
 * tool until confirmHighRiskExecute or dismissHighRiskConfirm resolves it. Engine results land in
 * lastResult and are summarized through the caller's feedback callback.
 */
package work.siqi.app.ui.toolcalling

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import work.siqi.app.core.AppResult
import work.siqi.app.core.toolcalling.ToolCallRequest
import work.siqi.app.core.toolcalling.ToolCallingEngine
import work.siqi.app.core.toolcalling.ToolSpec
import work.siqi.app.domain.repository.QuickNoteRepository
import work.siqi.app.domain.repository.ToolExecutionLogRepository
import work.siqi.app.domain.usecase.ManageSettingsUseCase

@HiltViewModel
class ToolCallingViewModel @Inject constructor(
    private val toolCallingEngine: ToolCallingEngine,
    private val logRepository: ToolExecutionLogRepository,
    private val quickNoteRepository: QuickNoteRepository,
    private val manageSettingsUseCase: ManageSettingsUseCase,
) : ViewModel() {

    /**
     * The tool list is read once at construction and stays fixed for this ViewModel's lifetime; if
     * it is empty, defaultSpec is null and the arguments start as "{}".
     */
    private val allSpecs = toolCallingEngine.allTools()
    private val defaultSpec = allSpecs.firstOrNull()

    private val internalState = MutableStateFlow(
        ToolCallingUiState(
            tools = allSpecs,
            selectedTool = defaultSpec,
            argumentsInput = defaultSpec?.sampleArgumentsJson ?: "{}",
        ),
    )

    /**
     * combine emits only after all four sources have emitted, so until then subscribers see the
     * bare internal state. WhileSubscribed(5_000) keeps the upstream flows running for 5 seconds
     * after the last subscriber leaves. At most 200 logs and 100 notes are loaded.
     */
    val uiState: StateFlow<ToolCallingUiState> = combine(
        internalState,
        manageSettingsUseCase.getSettingsFlow(),
        logRepository.observeLogs(limit = 200),
        quickNoteRepository.observeNotes(limit = 100),
    ) { state, settings, logs, notes ->
        state.copy(
            settings = settings,
            logs = logs,
            quickNotes = notes,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = internalState.value,
    )

    fun selectTab(tab: ToolCallingTab) {
        internalState.update { it.copy(selectedTab = tab) }
    }

    /**
     * Switching tools discards any edited arguments in favour of the new tool's sample and clears
     * the previous result, so another tool's output is not shown.
     */
    fun selectTool(spec: ToolSpec) {
        internalState.update {
            it.copy(
                selectedTool = spec,
                argumentsInput = spec.sampleArgumentsJson,
                lastResult = null,
            )
        }
    }

    fun onArgumentsInputChange(value: String) {
        internalState.update { it.copy(argumentsInput = value) }
    }

    fun resetSampleArguments() {
        // Does nothing when no tool is selected.
        val spec = internalState.value.selectedTool ?: return
        internalState.update { it.copy(argumentsInput = spec.sampleArgumentsJson) }
    }

    /**
     * Feedback runs only after the settings update returns; it is skipped if the scope is
     * cancelled first.
     */
    fun setAutoExecuteToolCalls(enabled: Boolean, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            manageSettingsUseCase.updateAutoExecuteToolCalls(enabled)
            onFeedback(
                if (enabled) {
                    "已开启「自动执行工具调用」（高危工具仍会在执行前弹确认框）"
                } else {
                    "已关闭自动执行：对话中每次工具调用均需手动确认"
                },
            )
        }
    }

    fun setEnableToolCallingInChat(enabled: Boolean, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            manageSettingsUseCase.updateEnableToolCallingInChat(enabled)
            onFeedback(
                if (enabled) "已在 AI 对话中启用 Tool Calling" else "已在 AI 对话中关闭 Tool Calling",
            )
        }
    }

    /**
     * Tools that require confirmation are not run here. They are only stored as pending so the UI
     * can ask the user first.
     */
    fun requestExecuteTool(onFeedback: (String) -> Unit) {
        val spec = internalState.value.selectedTool ?: return
        if (spec.requiresConfirmation) {
            internalState.update { it.copy(pendingHighRiskConfirm = spec) }
        } else {
            executeSelectedTool(onFeedback)
        }
    }

    fun dismissHighRiskConfirm(recordDenied: Boolean, onFeedback: (String) -> Unit) {
        // Captured before the update below sets it to null.
        val pending = internalState.value.pendingHighRiskConfirm
        internalState.update { it.copy(pendingHighRiskConfirm = null) }
        if (recordDenied && pending != null) {
            // Arguments are read before launching, so edits made while the coroutine starts do not
            // change the recorded request.
            val argumentsInput = internalState.value.argumentsInput
            viewModelScope.launch {
                // For example "manual_" plus the first 8 characters of a random UUID, giving
                // "manual_3f2a9c1d".
                val requestId = "manual_${UUID.randomUUID().toString().take(8)}"
                val request = ToolCallRequest(
                    id = requestId,
                    name = pending.name,
                    argumentsJson = argumentsInput,
                )
                // The engine records the refusal and returns a result, which is shown as
                // lastResult like an ordinary run.
                val result = toolCallingEngine.recordDenied(request)
                internalState.update { it.copy(lastResult = result) }
                onFeedback("已拒绝执行高危工具 ${pending.name} 并写入审计记录")
            }
        }
    }

    /**
     * Runs whichever tool is selected at this moment, through the same path as a tool that needs
     * no confirmation.
     */
    fun confirmHighRiskExecute(onFeedback: (String) -> Unit) {
        internalState.update { it.copy(pendingHighRiskConfirm = null) }
        executeSelectedTool(onFeedback)
    }

    /**
     * The spec and arguments are snapshotted synchronously. isExecuting is set inside the
     * coroutine and cleared in the same update that stores the result. A successful 42 ms run
     * yields feedback such as "name status（42ms）：summary".
     */
    private fun executeSelectedTool(onFeedback: (String) -> Unit) {
        val spec = internalState.value.selectedTool ?: return
        val argumentsInput = internalState.value.argumentsInput
        viewModelScope.launch {
            internalState.update { it.copy(isExecuting = true) }
            val requestId = "manual_${UUID.randomUUID().toString().take(8)}"
            val request = ToolCallRequest(
                id = requestId,
                name = spec.name,
                argumentsJson = argumentsInput,
            )
            val result = toolCallingEngine.executeSingle(request)
            internalState.update {
                it.copy(
                    isExecuting = false,
                    lastResult = result,
                )
            }
            onFeedback(
                "${spec.name} ${result.status.displayName}（${result.durationMs}ms）：${result.summary}",
            )
        }
    }

    fun clearLogs(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Loading produces no feedback; only Success and Error reach the callback.
            when (val result = logRepository.clearAll()) {
                is AppResult.Success -> onFeedback("已清空工具调用执行记录")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun deleteQuickNote(noteId: String, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Uses the same pattern as clearLogs, with the matching message for each outcome.
            when (val result = quickNoteRepository.deleteNote(noteId)) {
                is AppResult.Success -> onFeedback("已删除快速笔记")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }
}
