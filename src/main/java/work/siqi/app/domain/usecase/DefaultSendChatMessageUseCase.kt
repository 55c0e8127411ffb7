/*
 * Runs one chat turn as a cold Flow of ChatStreamEvent. It checks the session and picks the
 * session's provider and model, the default model's provider, or the local mock, creating the
 * session on its first send. It then stores the user message, or finds a failed assistant message
 * to retry. History, preceded by the project or session system prompt, is compressed through
 * CompressContextUseCase when it nears the model's context window, and streamed from
 * AiGatewayClient. Text and tool-call fragments are gathered and the outcome is saved through
 * ChatRepository. Gathered tool calls run through ToolCallingEngine, their results are saved as
 * tool messages and sent back to the model, for at most MAX_TOOL_ROUNDS rounds.
 */
package work.siqi.app.domain.usecase

import java.util.UUID

import javax.inject.Inject

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.ErrorMapper
import work.siqi.app.core.TokenEstimator
import work.siqi.app.core.toolcalling.PendingToolCall
import work.siqi.app.core.toolcalling.PendingToolCallApproval
import work.siqi.app.core.toolcalling.ToolCallingEngine
import work.siqi.app.data.remote.AiGatewayClient
import work.siqi.app.data.remote.ChatCompletionMessageDto
import work.siqi.app.data.remote.ChatToolCallDto
import work.siqi.app.data.remote.ChatToolCallFunctionDto
import work.siqi.app.data.remote.SseEvent
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.MessageRole
import work.siqi.app.domain.model.MessageStatus
import work.siqi.app.domain.repository.ChatRepository
import work.siqi.app.domain.repository.ProjectRepository
import work.siqi.app.domain.repository.ProviderRepository
import work.siqi.app.domain.repository.SettingsRepository

class DefaultSendChatMessageUseCase : SendChatMessageUseCase {

    private val toolJson = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        isLenient = true
    }

    private val chatRepository: ChatRepository
    private val providerRepository: ProviderRepository
    private val projectRepository: ProjectRepository
    private val settingsRepository: SettingsRepository
    private val aiGatewayClient: AiGatewayClient
    private val compressContextUseCase: CompressContextUseCase
    /**
     * Null only when built through the secondary constructor; then no tools are offered and a
     * reply's tool calls are not run.
     */
    private val toolCallingEngine: ToolCallingEngine?

    @Inject
    constructor(
        chatRepository: ChatRepository,
        providerRepository: ProviderRepository,
        projectRepository: ProjectRepository,
        settingsRepository: SettingsRepository,
        aiGatewayClient: AiGatewayClient,
        compressContextUseCase: CompressContextUseCase,
        toolCallingEngine: ToolCallingEngine
    ) {
        this.chatRepository = chatRepository
        this.providerRepository = providerRepository
        this.projectRepository = projectRepository
        this.settingsRepository = settingsRepository
        this.aiGatewayClient = aiGatewayClient
        this.compressContextUseCase = compressContextUseCase
        this.toolCallingEngine = toolCallingEngine
    }

    // Variant without tool calling support
    constructor(
        chatRepository: ChatRepository,
        providerRepository: ProviderRepository,
        projectRepository: ProjectRepository,
        settingsRepository: SettingsRepository,
        aiGatewayClient: AiGatewayClient,
        compressContextUseCase: CompressContextUseCase
    ) {
        this.chatRepository = chatRepository
        this.providerRepository = providerRepository
        this.projectRepository = projectRepository
        this.settingsRepository = settingsRepository
        this.aiGatewayClient = aiGatewayClient
        this.compressContextUseCase = compressContextUseCase
        this.toolCallingEngine = null
    }

    /**
     * Rebuilds one tool call from fragments that share a delta index. A non-blank id overwrites
     * the stored id, name fragments are joined, and argument chunks are appended in arrival order;
     * chunks {"pa and th":1} become {"path":1}.
     */
    private class ToolCallAccumulator {
        var id: String = ""
        var name: String = ""
        val arguments = StringBuilder()
    }

    /**
     * Starts a fresh turn: the content is stored as a new user message, and the reply gets a newly
     * generated id.
     */
    override fun sendStream(
        sessionId: String,
        userText: String,
        onToolCallConfirmationRequired: suspend (List<PendingToolCallApproval>) -> Boolean
    ): Flow<ChatStreamEvent> {
        return executeChatTurn(sessionId, newUserContent = userText, retryFailedMessageId = null, confirmToolCalls = onToolCallConfirmationRequired)
    }

    /**
     * Regenerates a reply for an existing assistant message in FAILED state. No user message is
     * appended, and the new reply is saved under failedMessageId.
     */
    override fun retryFailedMessage(
        sessionId: String,
        failedMessageId: String,
        onToolCallConfirmationRequired: suspend (List<PendingToolCallApproval>) -> Boolean
    ): Flow<ChatStreamEvent> {
        return executeChatTurn(sessionId, newUserContent = null, retryFailedMessageId = failedMessageId, confirmToolCalls = onToolCallConfirmationRequired)
    }

    /**
     * Shared body of both entry points; exactly one of newUserContent and retryFailedMessageId is
     * expected, and if both are null the flow ends without emitting. Built with flow {}, so
     * nothing runs until it is collected, and each collection repeats every side effect.
     */
    private fun executeChatTurn(
        sessionId: String,
        newUserContent: String?,
        retryFailedMessageId: String?,
        confirmToolCalls: suspend (List<PendingToolCallApproval>) -> Boolean
    ): Flow<ChatStreamEvent> = flow {
        val targetSessionId = sessionId.trim()
        if (targetSessionId.isBlank()) {
            // Failures before a reply exists are reported as Blocked rather than Failed, because
            // there is no reply message to attach them to.
            emit(ChatStreamEvent.Blocked(reason = "会话 ID 无效", needsProviderConfig = false))
            return@flow
        }

        // Only the first emission of the provider list is read. The session's enabled provider
        // wins, then the enabled provider owning the default model, then the local mock provider,
        // and finding none ends the turn. The model is the session's, else the default, else the
        // provider's first.
        var session = chatRepository.getSession(targetSessionId)
        val activeEntry = providerRepository.observeProvidersWithModels().first().let { list ->
            list.find { it.provider.enabled && it.provider.id == session?.providerId }
                ?: list.find { it.provider.enabled && it.models.any { model -> model.isDefault } }
                ?: list.find { it.provider.isSimulated }
        }
        val activeProvider = activeEntry?.provider
        val activeModel = activeEntry?.models?.let { models ->
            models.find { it.modelId == session?.modelId } ?: models.find { it.isDefault } ?: models.firstOrNull()
        }

        if (activeProvider == null || activeModel == null) {
            emit(ChatStreamEvent.Blocked(reason = "未配置 AI 供应商", needsProviderConfig = true))
            return@flow
        }
        // Simulated providers use an empty key; a real provider without a decryptable key is
        // blocked before anything is stored.
        val apiKey = if (activeProvider.isSimulated) "" else {
            runCatching { providerRepository.getDecryptedApiKey(activeProvider.id) }.getOrDefault("")
        }
        if (!activeProvider.isSimulated && apiKey.isBlank()) {
            emit(ChatStreamEvent.Blocked(reason = "供应商「${activeProvider.name}」未配置 API Key，请先配置或切换本地模拟", needsProviderConfig = true))
            return@flow
        }

        // A session that was never stored, such as "default", is created on its first send with
        // the resolved provider and model.
        if (session == null) {
            when (val created = chatRepository.createSession(providerId = activeProvider.id, modelId = activeModel.modelId, explicitSessionId = targetSessionId)) {
                is AppResult.Success -> session = created.data
                is AppResult.Error -> {
                    emit(ChatStreamEvent.Blocked(reason = created.error.message, needsProviderConfig = false))
                    return@flow
                }
                AppResult.Loading -> Unit
            }
        }

        // Timestamps only move forward, so messages saved within one millisecond keep their order.
        var lastTimestamp = 0L
        fun nextTimestamp(): Long = maxOf(System.currentTimeMillis(), lastTimestamp + 1).also { lastTimestamp = it }

        val retryTarget: ChatMessage?
        if (newUserContent != null) {
            // 1. Normal chat flow: Append user message
            val cleanContent = newUserContent.trim()
            if (cleanContent.isBlank()) {
                emit(ChatStreamEvent.Blocked(reason = "消息不能为空", needsProviderConfig = false))
                return@flow
            }

            val userMessage = ChatMessage(
                id = UUID.randomUUID().toString(),
                sessionId = targetSessionId,
                role = MessageRole.USER,
                content = cleanContent,
                tokenEstimate = TokenEstimator.estimate(cleanContent),
                createdAt = nextTimestamp(),
                status = MessageStatus.SENT,
                isSimulated = false
            )
            // A failed insert stops the turn before the reply starts, so the UI never sees a
            // draft.
            val appendUserResult = chatRepository.appendMessage(userMessage)
            if (appendUserResult is AppResult.Failure) {
                emit(ChatStreamEvent.Blocked(reason = appendUserResult.error.message, needsProviderConfig = false))
                return@flow
            }
            // The first user message names a session that still has a default title.
            chatRepository.autoTitleSessionIfDefault(targetSessionId, cleanContent)
            retryTarget = null
        } else if (retryFailedMessageId != null) {
            // 2. Retry flow: Find the failed message and verify state
            val failed = chatRepository.getMessages(targetSessionId).find { it.id == retryFailedMessageId }
            if (failed == null || failed.status != MessageStatus.FAILED || failed.role != MessageRole.ASSISTANT) {
                emit(ChatStreamEvent.Blocked(reason = "仅能重试状态为发送失败的 AI 消息", needsProviderConfig = false))
                return@flow
            }
            retryTarget = failed
        } else {
            return@flow
        }

        // 3. System prompt: the project's effective prompt, then the session's non-blank prompt,
        // then the settings preset. As on the chat screen, a blank projectId reads the "default"
        // project.
        val settings = settingsRepository.settingsFlow.first()
        val project = projectRepository.getProject(session?.projectId?.takeIf { it.isNotBlank() } ?: "default")
        val systemPrompt = project?.buildEffectiveSystemPrompt(settings.resolvedSystemPrompt())
            ?: session?.systemPrompt?.takeIf { it.isNotBlank() }
            ?: settings.resolvedSystemPrompt()

        // 4. Compress the stored history first when it nears the model's context window.
        if (settings.autoCompressContext &&
            compressContextUseCase.shouldTrigger(chatRepository.getMessages(targetSessionId), systemPrompt, activeModel.contextWindow)
        ) {
            val compressed = compressContextUseCase(targetSessionId, forceCompress = true, contextWindowOverride = activeModel.contextWindow)
            if (compressed is AppResult.Success && compressed.data.triggered) {
                emit(ChatStreamEvent.ContextAutoCompressed(compressed.data))
            }
        }

        // Read after the append and any compression. On retry only the messages before the failed
        // reply are sent, and FAILED replies are never sent.
        val storedMessages = chatRepository.getMessages(targetSessionId)
        val history = (retryTarget?.let { target -> storedMessages.takeWhile { it.id != target.id } } ?: storedMessages)
            .filter { it.status != MessageStatus.FAILED }
        val requestMessages = mutableListOf<ChatCompletionMessageDto>()
        if (systemPrompt.isNotBlank()) {
            requestMessages += ChatCompletionMessageDto(role = MessageRole.SYSTEM.apiValue, content = systemPrompt)
        }
        // A tool call is sent only together with its result and a result only after its call, since
        // a stop during a tool round or a compression can leave either one alone.
        val answeredCallIds = history.mapNotNull { it.toolCallId }.toSet()
        val requestedCallIds = mutableSetOf<String>()
        history.forEach { message ->
            val calls = message.toRequestMessage().toolCalls?.filter { it.id in answeredCallIds }
            calls?.forEach { requestedCallIds += it.id }
            if (message.role != MessageRole.TOOL || message.toolCallId in requestedCallIds) {
                requestMessages += message.toRequestMessage().copy(toolCalls = calls?.takeIf { it.isNotEmpty() })
            }
        }

        // Tools are offered only when the chat setting is on and an engine exists.
        val availableTools = toolCallingEngine?.getAvailableTools(settings.enableToolCallingInChat) ?: emptyList()

        // A retry saves its first reply over the failed message, keeping its id and time. Id and
        // timestamp are fixed before streaming, so the reply saved later (stopped, failed or
        // final) shares them.
        var assistantMsgId = retryTarget?.id ?: UUID.randomUUID().toString()
        var assistantCreatedAt = retryTarget?.createdAt ?: nextTimestamp()
        var round = 0
        emit(ChatStreamEvent.StreamingDelta(messageId = assistantMsgId, accumulatedContent = "", isSimulated = activeProvider.isSimulated))

        while (true) {
            val buffer = StringBuilder()
            var encounteredError: AppError? = null
            // Sorted by delta index, so calls run in the model's index order no matter which fragment
            // arrived first.
            val toolCallAccumulators = sortedMapOf<Int, ToolCallAccumulator>()

            try {
                // After MAX_TOOL_ROUNDS rounds no tools are offered, so the model has to answer in
                // text.
                aiGatewayClient.streamChatWithTools(
                    provider = activeProvider,
                    apiKey = apiKey,
                    modelId = activeModel.modelId,
                    messages = requestMessages,
                    temperature = settings.temperature.toDouble(),
                    maxTokens = settings.maxTokens,
                    stream = settings.streamResponseEnabled,
                    tools = if (round < ToolCallingEngine.MAX_TOOL_ROUNDS) availableTools else emptyList()
                ).catch { e ->
                    // A request that fails before or while streaming (HTTP status, network) is
                    // mapped like a streamed error.
                    emit(SseEvent.Error(ErrorMapper.mapThrowable(e)))
                }.collect { event ->
                    when (event) {
                        is SseEvent.Delta -> {
                            if (event.content.isNotEmpty()) {
                                buffer.append(event.content)
                                // Each delta emits the whole text so far, so consumers replace their
                                // view rather than append to it.
                                emit(ChatStreamEvent.StreamingDelta(messageId = assistantMsgId, accumulatedContent = buffer.toString(), isSimulated = activeProvider.isSimulated))
                            }
                        }
                        is SseEvent.ToolCallDeltas -> {
                            event.deltas.forEach { delta ->
                                val acc = toolCallAccumulators.getOrPut(delta.index) { ToolCallAccumulator() }
                                if (!delta.id.isNullOrBlank()) acc.id = delta.id
                                if (!delta.name.isNullOrBlank()) acc.name += delta.name
                                if (delta.argumentsChunk.isNotEmpty()) acc.arguments.append(delta.argumentsChunk)
                            }
                        }
                        // Completed carries no data; the end of collection is what finishes the round.
                        SseEvent.Completed -> Unit
                        is SseEvent.Error -> {
                            // Errors are recorded and collection continues until the stream ends, so
                            // the last error wins.
                            encounteredError = event.error
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Persist what was generated so far when the user stops the stream
                val partial = buffer.toString()
                // NonCancellable lets the suspending insert run although the coroutine is already
                // cancelled. The partial text plus a stop marker is saved as SENT, and the exception
                // is rethrown so cancellation still spreads.
                withContext(NonCancellable) {
                    val stoppedContent = "$partial\n\n[已停止生成]"
                    chatRepository.appendMessage(
                        ChatMessage(
                            id = assistantMsgId,
                            sessionId = targetSessionId,
                            role = MessageRole.ASSISTANT,
                            content = stoppedContent,
                            tokenEstimate = TokenEstimator.estimate(stoppedContent),
                            createdAt = assistantCreatedAt,
                            status = MessageStatus.SENT,
                            isSimulated = activeProvider.isSimulated
                        )
                    )
                }
                throw e
            }

            // The reply, with whatever partial text arrived, is stored as FAILED with the error
            // text, so the user can retry it.
            val error = encounteredError
            if (error != null) {
                val partialContent = buffer.toString()
                val failedMessage = ChatMessage(
                    id = assistantMsgId,
                    sessionId = targetSessionId,
                    role = MessageRole.ASSISTANT,
                    content = partialContent,
                    tokenEstimate = TokenEstimator.estimate(partialContent),
                    createdAt = assistantCreatedAt,
                    status = MessageStatus.FAILED,
                    error = error.message,
                    isSimulated = activeProvider.isSimulated
                )
                chatRepository.appendMessage(failedMessage)
                emit(ChatStreamEvent.Failed(message = failedMessage, error = error, isUnauthorized = error is AppError.Unauthorized))
                return@flow
            }

            val finalContent = buffer.toString()
            val pendingCalls = toolCallAccumulators.values.filter { it.name.isNotBlank() }.map {
                PendingToolCall(id = it.id.ifBlank { UUID.randomUUID().toString() }, name = it.name, arguments = it.arguments.toString().ifBlank { "{}" })
            }
            val engine = toolCallingEngine
            // Complete successfully: a reply without tool calls, or one past the round limit, is the
            // final assistant message.
            if (pendingCalls.isEmpty() || engine == null || round >= ToolCallingEngine.MAX_TOOL_ROUNDS) {
                val assistantMsg = ChatMessage(
                    id = assistantMsgId,
                    sessionId = targetSessionId,
                    role = MessageRole.ASSISTANT,
                    content = finalContent,
                    tokenEstimate = TokenEstimator.estimate(finalContent),
                    createdAt = assistantCreatedAt,
                    status = MessageStatus.SENT,
                    isSimulated = activeProvider.isSimulated
                )
                chatRepository.appendMessage(assistantMsg)
                emit(ChatStreamEvent.Completed(assistantMsg))
                return@flow
            }

            // 5. Tool round: the reply is saved with its calls, the calls run (or are denied), and
            // each result is saved as a tool message and sent back to the model in the next round.
            round++
            val callMessage = ChatMessage(
                id = assistantMsgId,
                sessionId = targetSessionId,
                role = MessageRole.ASSISTANT,
                content = finalContent,
                tokenEstimate = TokenEstimator.estimate(finalContent),
                createdAt = assistantCreatedAt,
                status = MessageStatus.SENT,
                isSimulated = activeProvider.isSimulated,
                toolCallsJson = toolJson.encodeToString(
                    pendingCalls.map { ChatToolCallDto(id = it.id, function = ChatToolCallFunctionDto(name = it.name, arguments = it.arguments)) }
                )
            )
            chatRepository.appendMessage(callMessage)
            requestMessages += callMessage.toRequestMessage()
            emit(ChatStreamEvent.ToolCallExecuting(round = round, toolNames = pendingCalls.map { it.name }))

            // The reply so far is the reasoning, and the caller's confirm callback decides on the
            // calls that need approval (all of them when auto-execution is off).
            val results = engine.executeToolCalls(
                sessionId = targetSessionId,
                pendingCalls = pendingCalls,
                aiReasoning = finalContent,
                confirmToolCalls = confirmToolCalls,
                provider = activeProvider,
                autoExecute = settings.autoExecuteToolCalls
            )
            results.forEach { result ->
                emit(ChatStreamEvent.ToolCallCompleted(round = round, toolName = result.toolName, summary = result.summary, isSuccess = result.isSuccess))
                val toolMessage = ChatMessage(
                    id = UUID.randomUUID().toString(),
                    sessionId = targetSessionId,
                    role = MessageRole.TOOL,
                    content = result.rawOutputJson,
                    tokenEstimate = TokenEstimator.estimate(result.rawOutputJson),
                    createdAt = nextTimestamp(),
                    status = MessageStatus.SENT,
                    isSimulated = activeProvider.isSimulated,
                    toolCallId = result.callId
                )
                chatRepository.appendMessage(toolMessage)
                requestMessages += toolMessage.toRequestMessage()
            }
            assistantMsgId = UUID.randomUUID().toString()
            assistantCreatedAt = nextTimestamp()
        }
    }

    /**
     * Maps a stored message to its request form; a stored toolCallsJson that does not decode is
     * sent without tool calls.
     */
    private fun ChatMessage.toRequestMessage(): ChatCompletionMessageDto = ChatCompletionMessageDto(
        role = role.apiValue,
        content = content,
        toolCalls = toolCallsJson?.let { runCatching { toolJson.decodeFromString<List<ChatToolCallDto>>(it) }.getOrNull() },
        toolCallId = toolCallId
    )
}
