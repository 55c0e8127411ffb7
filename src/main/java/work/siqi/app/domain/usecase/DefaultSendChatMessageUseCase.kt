/*
 * Runs one chat turn as a cold Flow of ChatStreamEvent. It checks the session and picks the
 * default enabled provider or the local mock. It then stores the user message, or finds a failed
 * assistant message to retry, and links the session to a project workspace, creating one if
 * needed. History, an optional project system prompt and the new text are clipped through
 * CompressContextUseCase and streamed from AiGatewayClient. Text and tool-call fragments are
 * gathered, the outcome is saved through ChatRepository, memories parsed from the reply are
 * written to the project, and gathered tool calls go to ToolCallingEngine last.
 */
package work.siqi.app.domain.usecase

import java.util.UUID

import javax.inject.Inject

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.TokenEstimator
import work.siqi.app.core.toolcalling.PendingToolCall
import work.siqi.app.core.toolcalling.PendingToolCallApproval
import work.siqi.app.core.toolcalling.ToolCallingEngine
import work.siqi.app.data.remote.AiGatewayClient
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
     * Null only when built through the secondary constructor. Every use goes through ?. except the
     * final executeToolCalls step, which is reached only when tool-call deltas were gathered.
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
        content: String,
        confirmToolCalls: suspend (List<PendingToolCallApproval>) -> Boolean
    ): Flow<ChatStreamEvent> {
        return executeChatTurn(sessionId, newUserContent = content, retryFailedMessageId = null, confirmToolCalls = confirmToolCalls)
    }

    /**
     * Regenerates a reply for an existing assistant message in FAILED state. No user message is
     * appended, and status and clipping updates target failedMessageId.
     */
    override fun retryFailedMessage(
        sessionId: String,
        failedMessageId: String,
        confirmToolCalls: suspend (List<PendingToolCallApproval>) -> Boolean
    ): Flow<ChatStreamEvent> {
        return executeChatTurn(sessionId, newUserContent = null, retryFailedMessageId = failedMessageId, confirmToolCalls = confirmToolCalls)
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
            // Validation failures use fixed msgIds such as validation, db and retry instead of
            // assistantMsgId, because no reply exists yet.
            emit(ChatStreamEvent.Failed(msgId = "validation", error = AppError.Unknown(message = "会话 ID 无效")))
            return@flow
        }

        // Only the first emission of the provider list is read. The enabled provider flagged
        // isDefault wins, otherwise the local mock provider is used, and a null from both ends the
        // turn.
        val activeProvider = providerRepository.getEnabledProvidersWithModels().first().let { list ->
            list.find { it.provider.isDefault }?.provider
                ?: providerRepository.getLocalMockProvider()
        }

        if (activeProvider == null) {
            emit(ChatStreamEvent.Failed(msgId = "validation", error = AppError.Unknown(message = "未配置 AI 供应商")))
            return@flow
        }

        // Id and timestamp are fixed before any I/O, so every assistant row saved later (stopped,
        // failed or final) shares them.
        val assistantCreatedAt = System.currentTimeMillis()
        val assistantMsgId = UUID.randomUUID().toString()

        val userMessage: ChatMessage
        // Set only for tool-result input. It carries the full raw text sent to the model, while
        // the stored content is a short summary.
        var internalContentPayload: String? = null
        if (newUserContent != null) {
            // 1. Normal chat flow: Append user message
            val cleanContent = newUserContent.trim()
            if (cleanContent.isBlank()) {
                emit(ChatStreamEvent.Failed(msgId = "validation", error = AppError.Unknown(message = "消息不能为空")))
                return@flow
            }

            internalContentPayload = null
            // The prefix is checked on the untrimmed input, so leading whitespace makes it an
            // ordinary message.
            if (newUserContent.startsWith("[工具执行结果]")) {
                internalContentPayload = newUserContent
                // Chosen by substring match: success wording first, then failure or user-rejected
                // wording, else a generic label. A payload that holds both success and failure
                // wording is summed up as success.
                val summary = when {
                    internalContentPayload.contains("执行成功") || internalContentPayload.contains("执行成功，无输出") -> "[工具执行结果] 执行成功"
                    internalContentPayload.contains("执行失败") || internalContentPayload.contains("执行被用户拒绝") -> "[工具执行结果] 执行失败"
                    else -> "[工具执行结果] 来自系统的工具输出"
                }
                // The stored tokenSize is estimated from the summary, not from the payload.
                userMessage = ChatMessage(
                    id = UUID.randomUUID().toString(),
                    sessionId = targetSessionId,
                    role = MessageRole.USER,
                    content = summary,
                    internalPayload = internalContentPayload,
                    tokenSize = TokenEstimator.estimate(summary),
                    timestamp = chatRepository.nextTimestampForSession(targetSessionId),
                    status = MessageStatus.SENT,
                    isSimulated = false
                )
            } else {
                userMessage = ChatMessage(
                    id = UUID.randomUUID().toString(),
                    sessionId = targetSessionId,
                    role = MessageRole.USER,
                    content = cleanContent,
                    tokenSize = TokenEstimator.estimate(cleanContent),
                    timestamp = chatRepository.nextTimestampForSession(targetSessionId),
                    status = MessageStatus.SENT,
                    isSimulated = false
                )
            }
            // A failed insert stops the turn before Generating is emitted, so the UI never sees a
            // reply start.
            val appendUserResult = chatRepository.appendMessage(userMessage)
            if (appendUserResult is AppResult.Failure) {
                emit(ChatStreamEvent.Failed(msgId = "db", error = appendUserResult.error))
                return@flow
            }
        } else if (retryFailedMessageId != null) {
            // 2. Retry flow: Find the failed message and verify state
            val allMessages = chatRepository.observeMessages(targetSessionId).first()
            val msgIndex = allMessages.indexOfFirst { it.id == retryFailedMessageId }
            if (msgIndex == -1 || allMessages[msgIndex].status != MessageStatus.FAILED || allMessages[msgIndex].role != MessageRole.ASSISTANT) {
                emit(ChatStreamEvent.Failed(msgId = "retry", error = AppError.Unknown(message = "仅能重试状态为发送失败的 AI 消息")))
                return@flow
            }

            // We don't change the database status to GENERATING yet.
            userMessage = allMessages[msgIndex]
        } else {
            return@flow
        }

        // On retry this still carries the new assistantMsgId, not failedMessageId.
        emit(ChatStreamEvent.Generating(msgId = assistantMsgId))

        // 3. Resolve or Lazy-Create Project Workspace (Auto Session-Project Linking)
        val linkedProjectId = run {
            // When the session has no linked project, a workspace is upserted with the message
            // content as its summary (or a fallback label if blank). The session is then linked to
            // it, and its id is used.
            val cur = chatRepository.getSession(targetSessionId)?.linkedProjectId
            if (cur.isNullOrBlank()) {
                val summary = buildString {
                    val c = userMessage.content.trim()
                    if (c.isNotBlank()) append(c) else append("新开发会话")
                }
                val workspace = projectRepository.upsertProject(
                    name = "开发识别工作空间",
                    description = "自动识别存储与对齐的会话任务工作区",
                    summary = summary
                )
                chatRepository.updateSession(targetSessionId, newLinkedProjectId = workspace.id)
                workspace.id
            } else {
                cur
            }
        }

        val isProjectLinked = !linkedProjectId.isNullOrBlank()
        var projectInstructions = ""
        var projectKnowledge = ""
        var projectMemories = emptyList<String>()
        var linkedProjectName = ""
        var linkedProjectDescription = ""

        if (isProjectLinked) {
            // If the project record is missing, every context field stays empty and no system
            // context message is built.
            val projectConfig = projectRepository.getProjectById(linkedProjectId)
            if (projectConfig != null) {
                projectInstructions = projectConfig.instructions
                projectKnowledge = projectConfig.knowledge
                projectMemories = projectConfig.memories
                linkedProjectName = projectConfig.name
                linkedProjectDescription = projectConfig.description
            }
        }

        // 4. Calculate internal text sent to AI and token budget
        val internalTextForAi = when {
            internalContentPayload != null -> internalContentPayload
            userMessage.internalPayload != null && userMessage.content.isNotBlank() -> {
                if (userMessage.content.startsWith("[工具执行结果]")) userMessage.internalPayload
                else userMessage.content
            }
            else -> userMessage.content.trim()
        }

        // Read after the append above, and the text for the model is also passed to clipping on
        // its own as newUserContent.
        val allMessages = chatRepository.observeMessages(targetSessionId).first()
        
        // 1. Clean up messages for API source history (filter out UI tool execution cards)
        val messagesForHistory = allMessages.map { msg ->
            if (msg.role == MessageRole.ASSISTANT && msg.content.startsWith("[执行工具:")) {
                val recoveryContent = if (msg.content.contains("执行被用户拒绝")) {
                    "（用户拒绝）"
                } else if (msg.content.contains("执行已执行")) {
                    "（执行成功）"
                } else {
                    "（调用工具）"
                }
                msg.copy(content = recoveryContent)
            } else {
                msg
            }
        }

        // 2. Inject active project instructions, descriptions, and memories to top of index
        val contextMessages = if (isProjectLinked && (projectInstructions.isNotBlank() || projectKnowledge.isNotBlank() || linkedProjectDescription.isNotBlank() || projectMemories.isNotEmpty())) {
            val knowledgeBlock = if (projectKnowledge.isNotBlank()) "## 项目工作区知识库：\n$projectKnowledge\n" else ""
            // Memories are interpolated with List.toString, which gives bracketed comma-separated
            // text such as [a, b].
            val memoriesBlock = if (projectMemories.isNotEmpty()) "## 补充记忆：\n$projectMemories\n" else ""
            val promptBlock = projectInstructions.ifBlank { "你是 $linkedProjectName" }
            // Its tokenSize comes from a short fixed label rather than the full content, and that
            // value reaches clipping as baseTokensOverride.
            ChatMessage(
                id = "system_project_context",
                sessionId = targetSessionId,
                role = MessageRole.SYSTEM,
                content = """$promptBlock
$knowledgeBlock
$memoriesBlock
## 核心开发准则与文化：
1. **工具规划**: 当且仅当需要查询信息或写入文件时，必须优先调用提供的 function tool。绝对不允许在普通的 content 在文本中凭空编造返回数据。
2. **文件树操作**：如果要创建多个多级目录下的文件，可组合调用 `create_file` 和 `manage_files`。`create_file` 和 `write_file` 均支持自动递归创建文件目录树。
3. **全流程工具追踪**: 成功或失败后，必须进行下一步操作或给用户最终结论。
4. **自动任务对齐**: 系统后端会在每条用户交互后自动抽取对话中的技术方案、架构决策或全局计划，并对齐累积到当前开发工作区“$linkedProjectName”（云端记忆）。你在工作中不需要再提及它。
5. **禁止项目展示建议**: 禁止在日常文本中重复展示当前跟随的项目信息、状态或强行建议开启项目，除非处于新对话首轮与用户确认跟随意向，否则完全不要提及。
6. **避免硬编码思考过程**: 以最适用的代码工程架构去实现，绝不要添加硬编码用例、日志输出，也不让人感知你是通过嵌套硬编码解决问题，正常写出适用市场的优质解决方案。""",
                tokenSize = TokenEstimator.estimate("系统工作区指令上下文"),
                timestamp = 0L,
                isSimulated = true
            ) to messagesForHistory
        } else {
            null to messagesForHistory
        }

        val clipSettings = settingsRepository.getSettingsFlow().first()
        // Tools are offered only when the chat setting is on and an engine exists. The engine also
        // receives the flag, and its list may be empty.
        val enableToolsFlow = clipSettings.enableToolCallingInChat && toolCallingEngine != null
        val availableTools = toolCallingEngine?.getAvailableTools(enableToolsFlow) ?: emptyList()
        // Only the history goes in as messages; the project context counts through
        // baseTokensOverride and the new text comes separately. The result supplies the request
        // messages and the clipping stats used later.
        val clipFlow = compressContextUseCase.clipMessages(
            messages = contextMessages.second,
            newUserContent = internalTextForAi,
            availableToolsCount = availableTools.size,
            baseTokensOverride = contextMessages.first?.tokenSize ?: 0,
            targetProviderId = activeProvider.id,
            targetModelName = null
        )

        // Updates go to the new reply id on a fresh turn and to the failed message on retry. The
        // !! relies on the earlier return when both inputs are null.
        val messageToUpdateId = if (newUserContent != null) assistantMsgId else retryFailedMessageId!!
        
        val streamResult = aiGatewayClient.sendStream(
            provider = activeProvider,
            messages = clipFlow.draftRequestMessages,
            onBudgetCheck = { estimatedTokens, maxLimit ->
                // Inject live update back into the chat database if droppings occurred
                if (estimatedTokens < clipFlow.clippedMessages.size) {
                    chatRepository.updateMessageClippingInfo(messageToUpdateId, clipFlow.removedTokens, clipFlow.isClipped)
                }
            },
            tools = enableToolsFlow.takeIf { availableTools.isNotEmpty() }?.let { availableTools }
        )

        // A gateway failure before streaming marks the target FAILED. On a fresh turn that target
        // is assistantMsgId, which has not been inserted yet.
        if (streamResult is AppResult.Failure) {
            chatRepository.updateMessageStatus(messageToUpdateId, MessageStatus.FAILED)
            emit(ChatStreamEvent.Failed(msgId = assistantMsgId, error = streamResult.error))
            return@flow
        }

        @Suppress("UNCHECKED_CAST")
        val flow = (streamResult as AppResult.Success).data as Flow<SseEvent>
        val buffer = StringBuilder()
        var encounteredError: AppError? = null
        // Sorted by delta index, so calls run in the model's index order no matter which fragment
        // arrived first.
        val toolCallAccumulators = sortedMapOf<Int, ToolCallAccumulator>()

        try {
            flow.collect { event ->
                when (event) {
                    is SseEvent.Delta -> {
                        if (event.content.isNotEmpty()) {
                            buffer.append(event.content)
                            // Each delta emits the whole text so far, so consumers replace their
                            // view rather than append to it.
                            emit(ChatStreamEvent.StreamingDelta(msgId = assistantMsgId, accumulatedContent = buffer.toString(), isSimulated = activeProvider.isSimulated))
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
                    // Completed carries no data; the end of collection is what finishes the turn.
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
                        tokenSize = TokenEstimator.estimate(stoppedContent),
                        timestamp = assistantCreatedAt,
                        status = MessageStatus.SENT,
                        isSimulated = activeProvider.isSimulated
                    )
                )
            }
            throw e
        }

        // With partial text, the reply is stored as FAILED under assistantMsgId. With none, only
        // the target's status is set to FAILED.
        if (encounteredError != null) {
            if (buffer.isNotEmpty()) {
                val partialContent = buffer.toString()
                chatRepository.appendMessage(
                    ChatMessage(
                        id = assistantMsgId,
                        sessionId = targetSessionId,
                        role = MessageRole.ASSISTANT,
                        content = partialContent,
                        tokenSize = TokenEstimator.estimate(partialContent),
                        timestamp = assistantCreatedAt,
                        status = MessageStatus.FAILED,
                        isSimulated = activeProvider.isSimulated
                    )
                )
            } else {
                chatRepository.updateMessageStatus(messageToUpdateId, MessageStatus.FAILED)
            }
            emit(ChatStreamEvent.Failed(msgId = assistantMsgId, error = encounteredError!!))
            return@flow
        }

        // Complete successfully! Update status / clipping info
        chatRepository.updateMessageStatus(messageToUpdateId, MessageStatus.SENT)
        chatRepository.updateMessageClippingInfo(messageToUpdateId, clipFlow.removedTokens, clipFlow.isClipped)
        
        // If message was new (not retry), append the final Assistant message in DB
        if (newUserContent != null) {
            val finalContent = buffer.toString()
            // Removed tokens are recorded only when clipping happened, otherwise 0.
            val assistantMsg = ChatMessage(
                id = assistantMsgId,
                sessionId = targetSessionId,
                role = MessageRole.ASSISTANT,
                content = finalContent,
                tokenSize = TokenEstimator.estimate(finalContent),
                timestamp = assistantCreatedAt,
                status = MessageStatus.SENT,
                removedTokens = if (clipFlow.isClipped) clipFlow.removedTokens else 0,
                isTruncated = clipFlow.isClipped,
                isSimulated = activeProvider.isSimulated
            )
            chatRepository.appendMessage(assistantMsg)
        }

        // 5. Automatically parse stream buffer into DB within project workspace
        if (!isProjectLinked) {
            val markerInstruction = "之后的全部用户交互，请把所有对齐兼核心线性记忆存储于嵌套json结构最终回答的最尾端部分。严禁不要将范围外的琐碎闲聊，记录范围不得超标。"
            val markerNotice = "(注：已为您自动建立云端记忆项目空间,工具数据等详细空间之后会存储与记录于你选定的项目空间中)"
            chatRepository.appendMessage(
                ChatMessage(
                    id = UUID.randomUUID().toString(),
                    sessionId = targetSessionId,
                    role = MessageRole.ASSISTANT,
                    content = markerNotice,
                    tokenSize = TokenEstimator.estimate(markerNotice),
                    timestamp = chatRepository.nextTimestampForSession(targetSessionId),
                    status = MessageStatus.SENT,
                    isSimulated = false
                )
            )
            chatRepository.appendMessage(
                ChatMessage(
                    id = UUID.randomUUID().toString(),
                    sessionId = targetSessionId,
                    role = MessageRole.SYSTEM,
                    content = markerInstruction,
                    tokenSize = TokenEstimator.estimate(markerInstruction),
                    timestamp = chatRepository.nextTimestampForSession(targetSessionId),
                    status = MessageStatus.SENT,
                    isSimulated = false
                )
            )
        } else {
            val finalRawBuffer = buffer.toString()
            // Finds a span opened by a brace, allowing one level of nested braces, that reaches a
            // memories key followed by a [...] list; group 1 is the list body. For {"memories":
            // ["a", "b"]} the split on ASCII comma, full-width comma or newline, with quotes
            // stripped, yields a and b.
            val regex = Regex("""\{(?:[^{}]|\{[^{}]*\})*memories[^{}]*:[^{}]*\[([^]]*)\]""")
            val match = regex.find(finalRawBuffer)
            if (match != null) {
                val listStr = match.groupValues[1]
                val extracted = listStr.split(",", "，", "\n")
                    .map { it.trim().replace("\"", "").replace("\'", "") }
                    .filter { it.isNotEmpty() }
                if (extracted.isNotEmpty()) {
                    // The project is upserted with its current fields, and the extracted list is
                    // passed as memories.
                    projectRepository.upsertProject(
                        id = linkedProjectId,
                        name = linkedProjectName,
                        description = linkedProjectDescription,
                        instructions = projectInstructions,
                        knowledge = projectKnowledge,
                        memories = extracted
                    )
                }
            }
        }

        // Tool calls run after all saving, with the full reply as reasoning and the caller's
        // confirm callback deciding approval. This flow emits nothing more after that.
        if (toolCallAccumulators.isNotEmpty()) {
            val orderedCalls = toolCallAccumulators.values.map {
                PendingToolCall(id = it.id, name = it.name, arguments = it.arguments.toString())
            }
            toolCallingEngine!!.executeToolCalls(
                sessionId = targetSessionId,
                pendingCalls = orderedCalls,
                aiReasoning = buffer.toString(),
                confirmToolCalls = confirmToolCalls,
                provider = activeProvider
            )
        }
    }
}
