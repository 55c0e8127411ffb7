/*
 * Builds the chat screen's single ChatUiState and drives message generation for one session.
 * Stored data (session, project, a page of messages, total count, compression backups) is merged
 * in coreDataFlow. In-memory flags held in MutableStateFlows are merged in transientFlow. uiState
 * joins both with the provider list and settings. User actions either change those flags directly
 * or launch coroutines that call repositories and use cases, reporting results through an
 * onFeedback callback. One streaming job runs at a time, and tool-call approval links the stream
 * and the UI through a CompletableDeferred that the stream suspends on until the user decides or
 * generation stops.
 */
package work.siqi.app.ui.chat

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import work.siqi.app.core.AppResult
import work.siqi.app.core.TokenEstimator
import work.siqi.app.core.toolcalling.PendingToolCallApproval
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.CompressedBackup
import work.siqi.app.domain.model.ProjectSpace
import work.siqi.app.domain.repository.ChatRepository
import work.siqi.app.domain.repository.ProjectRepository
import work.siqi.app.domain.usecase.ChatStreamEvent
import work.siqi.app.domain.usecase.CompressContextUseCase
import work.siqi.app.domain.usecase.ManageProviderUseCase
import work.siqi.app.domain.usecase.ManageSettingsUseCase
import work.siqi.app.domain.usecase.SendChatMessageUseCase

/**
 * Every flow and write in this class targets the single sessionId resolved at construction.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val chatRepository: ChatRepository,
    internal val projectRepository: ProjectRepository,
    private val manageProviderUseCase: ManageProviderUseCase,
    private val manageSettingsUseCase: ManageSettingsUseCase,
    private val sendChatMessageUseCase: SendChatMessageUseCase,
    private val compressContextUseCase: CompressContextUseCase
) : ViewModel() {
    /**
     * A missing or blank "sessionId" argument falls back to "default", and the value never changes
     * for the life of the ViewModel.
     */
    internal val sessionId = savedStateHandle.get<String>("sessionId").orEmpty().ifBlank { "default" }
    private val inputText = MutableStateFlow("")
    /**
     * Number of most recent messages observed. It starts at 50 and only grows, through
     * loadMoreMessages.
     */
    private val loadedLimit = MutableStateFlow(50)
    private val isGenerating = MutableStateFlow(false)
    internal val streamingDraft = MutableStateFlow<StreamingDraft?>(null)
    internal val unauthorizedAlert = MutableStateFlow<String?>(null)
    private val errorMessage = MutableStateFlow<String?>(null)
    private val pendingToolApprovals = MutableStateFlow<List<PendingToolCallApproval>>(emptyList())
    internal val activeToolStatusMessage = MutableStateFlow<String?>(null)
    /**
     * Holds at most one outstanding approval request. resolveToolApproval or stopGeneration
     * completes it, and awaitToolCallConfirmation cancels it when a newer request replaces it.
     */
    private var toolApprovalDeferred: CompletableDeferred<Boolean>? = null

    /**
     * startStreamJob cancels the previous job before storing a new one, so only the latest stream
     * updates the draft.
     */
    private var activeGenerationJob: Job? = null

    init {
        // Runs without blocking construction, and its result is ignored.
        viewModelScope.launch { manageProviderUseCase.ensurePresetProviders() }
    }

    /**
     * Each new limit cancels the previous observation and re-queries with the larger limit. A
     * query error emits an empty list and ends that inner flow, so combine keeps running until the
     * next limit change.
     */
    private val pagedMessagesFlow = loadedLimit.flatMapLatest { limit ->
        // The repository gives the latest messages newest first; the list shows them oldest first.
        chatRepository.observeLatestMessages(sessionId, limit).map { it.asReversed() }.catch { emit(emptyList()) }
    }

    private val sessionFlow = chatRepository.observeSession(sessionId)
    /**
     * A null session or a blank projectId resolves to the "default" project. Observation errors
     * become null instead of failing uiState.
     */
    private val projectFlow = sessionFlow.flatMapLatest { session ->
        val targetProjectId = session?.projectId?.takeIf { it.isNotBlank() } ?: "default"
        projectRepository.observeProject(targetProjectId).catch { emit(null) }
    }

    /**
     * Bundles the five stored sources, because the typed combine overload accepts at most five
     * flows.
     */
    internal data class CoreChatData(
        val session: ChatSession?,
        val project: ProjectSpace?,
        val messages: List<ChatMessage>,
        val totalCount: Int,
        val backups: List<CompressedBackup>
    )

    /**
     * Emits nothing until every one of the five sources has emitted at least once.
     */
    private val coreDataFlow = combine(
        sessionFlow,
        projectFlow,
        pagedMessagesFlow,
        chatRepository.observeMessageCount(sessionId),
        chatRepository.observeCompressionBackups(sessionId)
    ) { session, project, messages, totalCount, backups ->
        CoreChatData(session, project, messages, totalCount, backups)
    }

    /**
     * Nested because typed combine stops at five flows. The inner layer builds the state with null
     * or empty placeholders for error, approvals and tool status, and each outer layer fills one
     * of them in with copy.
     */
    private val transientFlow = combine(
        combine(
            combine(
                combine(
                    inputText,
                    loadedLimit,
                    isGenerating,
                    streamingDraft,
                    unauthorizedAlert
                ) { input, limit, generating, draft, alert ->
                    TransientChatState(input, limit, generating, draft, alert, null, emptyList(), null)
                },
                errorMessage
            ) { state, error -> state.copy(error = error) },
            pendingToolApprovals
        ) { state, approvals -> state.copy(toolApprovals = approvals) },
        activeToolStatusMessage
    ) { state, status -> state.copy(toolStatus = status) }

    /**
     * If any upstream throws, catch emits a bare state carrying the error text (or a fixed
     * fallback message) and the combined flow ends, so that state stays until re-subscription.
     * stateIn starts from a loading state and keeps the upstream alive for 5 seconds after the
     * last subscriber leaves.
     */
    val uiState: StateFlow<ChatUiState> = combine(
        coreDataFlow,
        manageProviderUseCase.observeProvidersWithModels(),
        manageSettingsUseCase.getSettingsFlow(),
        transientFlow
    ) { coreData, providers, settings, transientState ->
        val defaultProvider = providers.firstOrNull { item -> item.models.any { it.isDefault } }
        // The default model is the first model flagged isDefault, scanning providers in list
        // order. The default provider is the first provider that owns such a model.
        val defaultModel = providers.firstNotNullOfOrNull { item -> item.models.firstOrNull { it.isDefault } }
        // The session's providerId is used only when it is non-blank and present in the list. For
        // example, a providerId "x" that is not in the list falls back to the default provider.
        val selectedProvider = coreData.session?.providerId?.takeIf { it.isNotBlank() }
            ?.let { providerId -> providers.firstOrNull { it.provider.id == providerId } }
            ?: defaultProvider
        val providerConfig = selectedProvider?.provider ?: defaultProvider?.provider
        val activeModel = when {
            // With no session or no resolved provider, the default model is used. With both, the
            // model whose id matches the session's is chosen, then the provider's first model,
            // then the default model.
            coreData.session == null || selectedProvider == null -> defaultModel
                ?: selectedProvider?.models?.firstOrNull()
            else -> selectedProvider.models.firstOrNull { it.modelId == coreData.session.modelId }
                ?: selectedProvider.models.firstOrNull()
                ?: defaultModel
        }
        // Precedence is project prompt, then the session's non-blank prompt, then settings.
        // Because a null session still maps to the "default" project, the session prompt applies
        // only when the project itself is null.
        val systemPrompt = coreData.project?.buildEffectiveSystemPrompt(settings.resolvedSystemPrompt())
            ?: coreData.session?.systemPrompt?.takeIf { it.isNotBlank() }
            ?: settings.resolvedSystemPrompt()
        // Only the loaded page of messages is counted, not the whole history, so the estimate
        // grows as loadMoreMessages widens the page.
        val estimatedTokens = TokenEstimator.estimateMessages(coreData.messages, systemPrompt)
        // Falls back to 16,384 tokens when there is no model or it has no context window.
        val contextWindow = activeModel?.contextWindow ?: 16_384
        ChatUiState(
            sessionId = sessionId,
            session = coreData.session,
            project = coreData.project,
            activeProvider = providerConfig,
            activeModel = activeModel,
            providersWithModels = providers,
            settings = settings,
            isLoading = false,
            isGenerating = transientState.generating,
            streamingDraft = transientState.draft,
            inputText = transientState.input,
            messages = coreData.messages,
            totalMessageCount = coreData.totalCount,
            loadedLimit = transientState.limit,
            backups = coreData.backups,
            estimatedContextTokens = estimatedTokens,
            contextUsageRatio = TokenEstimator.usageRatio(estimatedTokens, contextWindow),
            unauthorizedAlertMessage = transientState.unauthorized,
            errorMessage = transientState.error,
            pendingToolApprovals = transientState.toolApprovals,
            activeToolStatusMessage = transientState.toolStatus
        )
    }.catch { error ->
        emit(
            ChatUiState(
                sessionId = sessionId,
                isLoading = false,
                errorMessage = error.message ?: "会话消息加载失败"
            )
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        ChatUiState(sessionId = sessionId, isLoading = true)
    )

    fun onInputChange(value: String) {
        // Replaces the whole draft text on every keystroke.
        inputText.update { value }
    }

    /**
     * 每次多加载 50 条历史消息。
     */
    fun loadMoreMessages() {
        // Each call adds 50 (50 → 100 → 150), which makes pagedMessagesFlow re-subscribe with the
        // new limit.
        loadedLimit.update { it + 50 }
    }

    fun sendMessage(onFeedback: (String) -> Unit) {
        // A snapshot of uiState is read here. Before the first subscription this is the initial
        // loading state.
        val currentState = uiState.value
        val text = inputText.value.trim()
        // Checks run in order: empty text gives feedback, an active generation is ignored
        // silently, and then any disabled reason from the UI state is reported.
        if (text.isEmpty()) {
            onFeedback("请输入消息内容后再发送")
            return
        }
        if (isGenerating.value) {
            return
        }
        currentState.sendDisabledReason?.let { reason ->
            onFeedback(reason)
            return
        }

        // The input is cleared only after every check passes, so rejected text stays in the field.
        // The trimmed text was already captured above.
        inputText.update { "" }
        unauthorizedAlert.update { null }
        // Passes awaitToolCallConfirmation as the callback, so the use case can suspend mid-stream
        // until the user decides.
        startStreamJob(onFeedback) {
            sendChatMessageUseCase.sendStream(
                sessionId = sessionId,
                userText = text,
                onToolCallConfirmationRequired = ::awaitToolCallConfirmation
            )
        }
    }

    /**
     * Unlike sendMessage, this skips the text and sendDisabledReason checks and guards only
     * against a running generation.
     */
    fun retryFailedMessage(failedMessageId: String, onFeedback: (String) -> Unit) {
        if (isGenerating.value) {
            return
        }
        unauthorizedAlert.update { null }
        startStreamJob(onFeedback) {
            sendChatMessageUseCase.retryFailedMessage(
                sessionId = sessionId,
                failedMessageId = failedMessageId,
                onToolCallConfirmationRequired = ::awaitToolCallConfirmation
            )
        }
    }

    /**
     * 将助手回复的全文填入输入框，便于修改后作为新消息发送。
     */
    fun editAssistantMessage(message: ChatMessage, onFeedback: (String) -> Unit) {
        inputText.update { message.content }
        onFeedback("已将回复内容填入输入框，可编辑后重新发送")
    }

    /**
     * Clears the approval list, then resumes the suspended waiter with the decision. When nothing
     * is pending, only the list is cleared.
     */
    fun resolveToolApproval(approved: Boolean) {
        pendingToolApprovals.update { emptyList() }
        toolApprovalDeferred?.complete(approved)
        toolApprovalDeferred = null
    }

    /**
     * A new request cancels any earlier deferred, so an older waiter's await throws instead of
     * hanging. The calls are then published to the UI and the coroutine suspends until completion
     * or cancellation.
     */
    internal suspend fun awaitToolCallConfirmation(calls: List<PendingToolCallApproval>): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        toolApprovalDeferred?.cancel()
        toolApprovalDeferred = deferred
        pendingToolApprovals.update { calls }
        return try {
            deferred.await()
        } finally {
            // Runs on approval, rejection or cancellation. The field is cleared only if it still
            // refers to this request, so a newer request is not wiped out.
            pendingToolApprovals.update { emptyList() }
            if (toolApprovalDeferred === deferred) {
                toolApprovalDeferred = null
            }
        }
    }

    /**
     * Does nothing when no job exists or it already finished. A pending approval is answered false
     * before the job is cancelled, and the UI flags are reset immediately instead of waiting for
     * the job's finally block.
     */
    fun stopGeneration(onFeedback: (String) -> Unit) {
        val activeJob = activeGenerationJob ?: return
        if (activeJob.isActive) {
            toolApprovalDeferred?.complete(false)
            toolApprovalDeferred = null
            pendingToolApprovals.update { emptyList() }
            activeToolStatusMessage.update { null }
            activeJob.cancel()
            activeGenerationJob = null
            isGenerating.update { false }
            streamingDraft.update { null }
            onFeedback("已停止生成并保存已输出内容")
        }
    }

    /**
     * The flow is built lazily inside the coroutine, so the use case call starts only after the
     * previous job has been cancelled and the flags have been reset.
     */
    private fun startStreamJob(
        onFeedback: (String) -> Unit,
        flowProvider: () -> Flow<ChatStreamEvent>
    ) {
        activeGenerationJob?.cancel()
        activeGenerationJob = viewModelScope.launch {
            isGenerating.update { true }
            streamingDraft.update { null }
            activeToolStatusMessage.update { null }
            try {
                // StreamEventCollector maps each declared ChatStreamEvent onto the draft, tool
                // status and alert flows above, and reports user-facing text through onFeedback.
                flowProvider().collect(StreamEventCollector(onFeedback, this@ChatViewModel))
            } finally {
                // Runs on completion, exception or cancellation, returning every
                // generation-related flag to idle unless a newer job is already running.
                if (activeGenerationJob?.isActive != true || activeGenerationJob === coroutineContext[Job]) {
                    isGenerating.update { false }
                    streamingDraft.update { null }
                    activeToolStatusMessage.update { null }
                    pendingToolApprovals.update { emptyList() }
                }
            }
        }
    }

    fun deleteMessage(messageId: String, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // There is no generation check here, so a message can be deleted while a stream is
            // running.
            when (val deleteResult = chatRepository.deleteMessage(sessionId, messageId)) {
                is AppResult.Success -> onFeedback("已删除该条消息")
                is AppResult.Error -> onFeedback(deleteResult.error.message)
                // A Loading result is ignored, so no feedback is sent.
                AppResult.Loading -> Unit
            }
        }
    }

    fun clearSessionMessages(onFeedback: (String) -> Unit) {
        if (isGenerating.value) {
            // A no-op callback is passed, so the user sees only the clearing result, not a
            // separate stop message.
            stopGeneration {}
        }
        viewModelScope.launch {
            when (val result = chatRepository.clearSessionMessages(sessionId)) {
                is AppResult.Success -> onFeedback("已清空当前会话的全部消息")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun compressContextNow(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Called with 6 and forceCompress = true. An untriggered summary tells the user there were too
            // few messages to compress.
            when (val result = compressContextUseCase(sessionId, 6, forceCompress = true)) {
                is AppResult.Success -> {
                    val summary = result.data
                    if (!summary.triggered) {
                        onFeedback("当前非系统消息数不足 7 条，无需压缩")
                    } else {
                        // A fallback note is wrapped in full-width parentheses, for example "X"
                        // becomes "（X）". It is empty when the note is null.
                        val fallbackSuffix = summary.fallbackNote?.let { "（$it）" }.orEmpty()
                        onFeedback(
                            "已完成${summary.strategy.displayName}：${summary.originalMessageCount} → ${summary.compressedMessageCount} 条，" +
                                "节省约 ${summary.savedTokens} tokens$fallbackSuffix"
                        )
                    }
                }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun restoreBackup(backupId: String, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // On success, result.data is reported as the number of restored messages.
            when (val result = compressContextUseCase.restoreBackup(backupId)) {
                is AppResult.Success -> onFeedback("已撤销压缩，还原 ${result.data} 条原始历史消息")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun switchSessionModel(providerId: String, modelId: String, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // When the session is not stored yet, it is created under this same sessionId with the
            // chosen model. A creation error reports feedback and skips clearing the alert.
            val existingSession = chatRepository.getSession(sessionId)
            if (existingSession == null) {
                // 会话尚未落库时先创建会话，再切换模型。
                when (val createResult = chatRepository.createSession("新对话", providerId, modelId, explicitSessionId = sessionId)) {
                    is AppResult.Success -> Unit
                    is AppResult.Error -> {
                        onFeedback(createResult.error.message)
                        return@launch
                    }
                    AppResult.Loading -> Unit
                }
            } else {
                // An update error reports feedback and skips clearing the alert.
                val updateResult = chatRepository.updateSessionModel(sessionId, providerId, modelId)
                if (updateResult is AppResult.Error) {
                    onFeedback(updateResult.error.message)
                    return@launch
                }
            }
            unauthorizedAlert.update { null }
            onFeedback("当前会话已切换模型：$modelId")
        }
    }

    /**
     * 将本地模拟模型设为默认，并把当前会话切换到该模型。
     */
    fun switchToLocalMock(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // The session is pointed at the provider and model ids returned by the use case.
            when (val result = manageProviderUseCase.selectLocalMockAsDefault()) {
                is AppResult.Success -> {
                    val model = result.data
                    val updateResult = chatRepository.updateSessionModel(sessionId, model.providerId, model.modelId)
                    if (updateResult is AppResult.Error) {
                        onFeedback(updateResult.error.message)
                        return@launch
                    }
                    unauthorizedAlert.update { null }
                    onFeedback("已切换至本地模拟模式（未联网调用真实模型）")
                }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun toggleEnterToSend(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Flips the value currently shown in uiState. The feedback reflects the requested
            // value, whatever the update's outcome.
            val newState = !uiState.value.settings.enterToSend
            manageSettingsUseCase.updateEnterToSend(newState)
            if (newState) {
                onFeedback("已开启 Enter 键直接发送")
            } else {
                onFeedback("已关闭 Enter 键发送（Enter 用于换行）")
            }
        }
    }

    fun dismissUnauthorizedAlert() {
        // Besides this call, the alert is cleared when a send, retry or model switch starts.
        unauthorizedAlert.update { null }
    }

    fun clearError() {
        // Only this call clears errorMessage. A new failure overwrites it.
        errorMessage.update { null }
    }

    /**
     * In-memory state that is never persisted and is lost when the ViewModel is cleared. It is
     * assembled only inside transientFlow.
     */
    internal data class TransientChatState(
        val input: String,
        val limit: Int,
        val generating: Boolean,
        val draft: StreamingDraft?,
        val unauthorized: String?,
        val error: String?,
        val toolApprovals: List<PendingToolCallApproval>,
        val toolStatus: String?
    )
}
