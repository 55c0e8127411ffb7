package work.siqi.app.data.remote

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import work.siqi.app.core.ApiHttpException
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.data.repository.RoomProviderRepository
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.ChatRole
import work.siqi.app.domain.model.ConnectionTestResult
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType

/**
 * OkHttp 实现的 [AiGatewayClient]。
 *
 * 对每个 [ProviderType] 走对应路由；仅对 [ProviderType.LOCAL_MOCK] 走本地假响应；
 * 请求构建通过穷举 `when` 覆盖所有类型。
 *
 * 错误统一通过 [formatConnectionError] 转换为说明文字。
 */
@Singleton
class OkHttpAiGatewayClient @Inject constructor(
    private val okHttpClient: OkHttpClient,
    @Named("probe")
    private val probeOkHttpClient: OkHttpClient,
    private val sseStreamParser: SseStreamParser,
    private val json: Json,
    private val dispatchers: DispatcherProvider,
) : AiGatewayClient {

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    override suspend fun fetchModels(
        provider: ProviderConfig,
        apiKey: String,
    ): AppResult<List<ModelInfo>> = withContext(dispatchers.io) {
        runCatching {
            val request = buildModelsRequest(provider, apiKey)
            okHttpClient.newCall(request).execute().use { response ->
                val rawBody = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    throw ApiHttpException(response.code, rawBody)
                }
                parseModelsResponse(provider, rawBody)
            }
        }.fold(
            onSuccess = { AppResult.Success(it) },
            onFailure = { throwable ->
                AppResult.Error(message = formatConnectionError(throwable), cause = throwable)
            },
        )
    }

    override suspend fun testConnection(provider: ProviderConfig, apiKey: String): ConnectionTestResult =
        withContext(dispatchers.io) {
            val probeRequest = Request.Builder()
                .url(provider.baseUrl.trimEnd { false })
                .get()
                .build()

            try {
                val response = probeOkHttpClient.newCall(probeRequest).execute()
                response.use { }
                if (provider.type == ProviderType.LOCAL_MOCK) {
                    ConnectionTestResult(success = true, message = "本地 mock provider 已就绪。")
                } else {
                    ConnectionTestResult(
                        success = true,
                        message = "服务连通正常（HTTP ${response.code}）。为避免消耗 Token，不验证鉴权。",
                    )
                }
            } catch (throwable: Throwable) {
                ConnectionTestResult(
                    success = false,
                    message = formatConnectionError(throwable),
                )
            }
        }

    override fun streamChat(
        provider: ProviderConfig,
        apiKey: String,
        modelId: String,
        messages: List<ChatCompletionMessageDto>,
        temperature: Double,
        maxTokens: Int,
        stream: Boolean,
    ): Flow<SseEvent> = streamChatWithTools(
        provider = provider,
        apiKey = apiKey,
        modelId = modelId,
        messages = messages,
        temperature = temperature,
        maxTokens = maxTokens,
        stream = stream,
        tools = emptyList(),
    )

    override fun streamChatWithTools(
        provider: ProviderConfig,
        apiKey: String,
        modelId: String,
        messages: List<ChatCompletionMessageDto>,
        temperature: Double,
        maxTokens: Int,
        stream: Boolean,
        tools: List<ChatToolDefinitionDto>,
    ): Flow<SseEvent> = flow {
        if (provider.type == ProviderType.LOCAL_MOCK) {
            emitLocalMockStream(messages, modelId, tools).collect { emit(it) }
            return@flow
        }

        val request = buildChatRequest(provider, apiKey, modelId, messages, temperature, maxTokens, stream, tools)
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                val rawBody = response.body?.string().orEmpty()
                throw ApiHttpException(response.code, rawBody)
            }
            if (stream && response.body != null) {
                val contentTypeHeader = response.header("Content-Type").orEmpty()
                if (contentTypeHeader.contains("text/event-stream", ignoreCase = true)) {
                    sseStreamParser.parse(response.body!!.source(), provider.type).collect { event -> emit(event) }
                } else {
                    val rawBody = response.body?.string().orEmpty()
                    val (content, toolCalls) = extractNonStreamPayload(provider.type, rawBody)
                    if (content.isNotEmpty()) emit(SseEvent.Delta(content))
                    if (toolCalls.isNotEmpty()) emit(SseEvent.ToolCalls(toolCalls))
                    emit(SseEvent.Completed(finishReason = "stop"))
                }
            } else {
                val rawBody = response.body?.string().orEmpty()
                val (content, toolCalls) = extractNonStreamPayload(provider.type, rawBody)
                if (content.isNotEmpty()) emit(SseEvent.Delta(content))
                if (toolCalls.isNotEmpty()) emit(SseEvent.ToolCalls(toolCalls))
                emit(SseEvent.Completed(finishReason = "stop"))
            }
        }
    }.flowOn(dispatchers.io)

    override suspend fun generateSummary(
        provider: ProviderConfig,
        apiKey: String,
        modelId: String,
        messagesToSummarize: List<ChatMessage>,
    ): AppResult<String> = withContext(dispatchers.io) {
        if (messagesToSummarize.isEmpty()) {
            return@withContext AppResult.Success("对话刚开始，暂无可总结的内容。")
        }
        if (provider.type == ProviderType.LOCAL_MOCK) {
            val summary = buildString {
                append("本地摘要：这段早期对话主要围绕用户需求与助手回复展开，")
                append("已记录 ${messagesToSummarize.size} 条消息的核心意图。")
            }
            return@withContext AppResult.Success(summary)
        }

        val summarizeMessages = buildList {
            add(
                ChatCompletionMessageDto(
                    role = "system",
                    content = "请将以下对话内容总结为简洁的摘要，保留关键信息与上下文。",
                ),
            )
            addAll(
                messagesToSummarize.map { message ->
                    ChatCompletionMessageDto(
                        role = when (message.role) {
                            ChatRole.ASSISTANT -> "assistant"
                            else -> "user"
                        },
                        content = message.content,
                    )
                },
            )
        }

        runCatching {
            val request = buildChatRequest(
                provider = provider,
                apiKey = apiKey,
                modelId = modelId,
                messages = summarizeMessages,
                temperature = 0.2,
                maxTokens = 512,
                stream = false,
            )
            val rawBody = okHttpClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    throw ApiHttpException(response.code, body)
                }
                body
            }
            val summary = extractNonStreamContent(provider.type, rawBody).trim()
            if (summary.isBlank()) {
                AppResult.Error(message = "上下文总结结果为空，请重试。")
            } else {
                AppResult.Success(summary)
            }
        }.getOrElse { throwable ->
            AppResult.Error(
                message = "上下文总结失败：${formatConnectionError(throwable)}",
                cause = throwable,
            )
        }
    }

    private fun emitLocalMockStream(
        messages: List<ChatCompletionMessageDto>,
        modelId: String,
        tools: List<ChatToolDefinitionDto>,
    ): Flow<SseEvent> = flow {
        val lastUser = messages.lastOrNull { it.role == "user" }?.content.orEmpty()
        val summaryRequested = lastUser.contains("总结") || lastUser.contains("summary", ignoreCase = true)
        val text = if (summaryRequested) {
            buildString {
                append("【本轮对话摘要】\n\n")
                append("• 用户会话已进行多轮交流，主题包括产品与数学相关提问。\n")
                append("• 要点：需求已记录，可在此基础上继续深化讨论。\n")
                append("• 下一步：继续当前话题或发起新的提问。")
            }
        } else {
            buildString {
                append("本地 mock 已收到消息，可继续对话或触发上下文总结。\n")
                append("模型字段：")
                append(modelId)
                if (tools.isNotEmpty()) {
                    append("\n工具已挂载：")
                    append(tools.joinToString(", ") { tool -> tool.function.name })
                }
            }
        }
        // 切成约五段逐段发送，模拟流式输出
        val chunkSize = ((text.length + 4) / 5).coerceAtLeast(1)
        for (chunk in text.chunked(chunkSize)) {
            emit(SseEvent.Delta(text = chunk))
            delay(LOCAL_MOCK_CHUNK_DELAY_MS)
        }
        emit(SseEvent.Completed(finishReason = "stop"))
    }

    private fun buildModelsRequest(provider: ProviderConfig, apiKey: String): Request {
        val baseUrl = provider.baseUrl.trimEnd { false }
        val builder = Request.Builder().get()
        return when (provider.type) {
            ProviderType.OPENAI_COMPATIBLE -> builder
                .url("$baseUrl/models")
                .header("Authorization", "Bearer $apiKey")
                .build()
            ProviderType.DEEPSEEK -> builder
                .url("$baseUrl/models")
                .header("Authorization", "Bearer $apiKey")
                .build()
            ProviderType.ANTHROPIC -> builder
                .url("$baseUrl/models")
                .header("x-api-key", apiKey)
                .header("anthropic-version", ANTHROPIC_API_VERSION)
                .build()
            ProviderType.GOOGLE_GEMINI -> builder
                .url("$baseUrl/models")
                .header("x-goog-api-key", apiKey)
                .build()
            ProviderType.LOCAL_MOCK -> builder
                .url("https://localhost/mock")
                .build()
        }
    }

    private fun buildChatRequest(
        provider: ProviderConfig,
        apiKey: String,
        modelId: String,
        messages: List<ChatCompletionMessageDto>,
        temperature: Double,
        maxTokens: Int,
        stream: Boolean,
        tools: List<ChatToolDefinitionDto> = emptyList(),
    ): Request {
        val baseUrl = provider.baseUrl.trimEnd { false }
        val commonHeaders = Request.Builder().header("Content-Type", "application/json")
        if (stream) {
            commonHeaders.header("Accept", "text/event-stream")
        }
        val chatToolsPayload = tools.takeIf { it.isNotEmpty() }
        val toolChoicePayload: String? = chatToolsPayload?.let { "auto" }
        return when (provider.type) {
            ProviderType.OPENAI_COMPATIBLE,
            ProviderType.DEEPSEEK,
            ProviderType.LOCAL_MOCK,
            -> {
                commonHeaders
                    .url("$baseUrl/chat/completions")
                    .header("Authorization", "Bearer $apiKey")
                    .post(
                        json.encodeToString(
                            ChatCompletionRequest.serializer(),
                            ChatCompletionRequest(
                                model = modelId,
                                messages = messages,
                                temperature = temperature,
                                maxTokens = maxTokens,
                                stream = stream,
                                tools = chatToolsPayload,
                                toolChoice = toolChoicePayload,
                            ),
                        ).toRequestBody(jsonMediaType),
                    )
                    .build()
            }
            ProviderType.ANTHROPIC -> {
                val systemPrompt = messages
                    .filter { it.role == "system" }
                    .joinToString("\n\n") { it.content }
                    .ifBlank { null }
                val anthropicMessages = messages
                    .filter { it.role != "system" }
                    .map { message ->
                        ChatCompletionMessageDto(
                            role = if (message.role == "assistant") "assistant" else "user",
                            content = message.content.ifBlank { "[tool_call]" },
                        )
                    }
                commonHeaders
                    .url("$baseUrl/messages")
                    .header("x-api-key", apiKey)
                    .header("anthropic-version", ANTHROPIC_API_VERSION)
                    .post(
                        json.encodeToString(
                            AnthropicMessageRequestDto.serializer(),
                            AnthropicMessageRequestDto(
                                model = modelId,
                                maxTokens = maxTokens.coerceAtLeast(128),
                                system = systemPrompt,
                                temperature = temperature,
                                stream = stream,
                                messages = anthropicMessages,
                            ),
                        ).toRequestBody(jsonMediaType),
                    )
                    .build()
            }
            ProviderType.GOOGLE_GEMINI -> {
                val geminiPath = if (baseUrl.endsWith("/openai")) {
                    "$baseUrl/chat/completions"
                } else {
                    "$baseUrl/openai/chat/completions"
                }
                commonHeaders
                    .url(geminiPath)
                    .header("Authorization", "Bearer $apiKey")
                    .post(
                        json.encodeToString(
                            ChatCompletionRequest.serializer(),
                            ChatCompletionRequest(
                                model = modelId,
                                messages = messages,
                                temperature = temperature,
                                maxTokens = maxTokens,
                                stream = stream,
                                tools = chatToolsPayload,
                                toolChoice = toolChoicePayload,
                            ),
                        ).toRequestBody(jsonMediaType),
                    )
                    .build()
            }
        }
    }

    private fun parseModelsResponse(provider: ProviderConfig, rawBody: String): List<ModelInfo> {
        if (rawBody.isBlank()) return emptyList()
        return when (provider.type) {
            ProviderType.GOOGLE_GEMINI -> {
                val dto = json.decodeFromString(GeminiModelsResponseDto.serializer(), rawBody)
                dto.models.filter { it.name.isNotBlank() }.map { model ->
                    val modelId = model.name.removePrefix("models/")
                    ModelInfo(
                        id = RoomProviderRepository.modelDbId(provider.id, modelId),
                        providerConfigId = provider.id,
                        modelId = modelId,
                        displayName = model.displayName?.takeIf { it.isNotBlank() } ?: modelId,
                        contextWindow = model.inputTokenLimit ?: inferContextWindow(modelId),
                        isAvailable = true,
                        isCustom = false,
                    )
                }
            }
            else -> {
                val dto = json.decodeFromString(ModelsListResponseDto.serializer(), rawBody)
                dto.data.filter { it.id.isNotBlank() }.map { model ->
                    ModelInfo(
                        id = RoomProviderRepository.modelDbId(provider.id, model.id),
                        providerConfigId = provider.id,
                        modelId = model.id,
                        displayName = model.displayName?.takeIf { it.isNotBlank() } ?: model.id,
                        contextWindow = model.contextLength ?: inferContextWindow(model.id),
                        isAvailable = true,
                        isCustom = false,
                    )
                }
            }
        }
    }

    private fun extractNonStreamContent(providerType: ProviderType, rawBody: String): String {
        return extractNonStreamPayload(providerType, rawBody).first
    }

    private fun extractNonStreamPayload(
        providerType: ProviderType,
        rawBody: String,
    ): Pair<String, List<ChatToolCallDto>> {
        if (rawBody.isBlank()) return "" to emptyList()
        return when (providerType) {
            ProviderType.ANTHROPIC -> {
                val dto = json.decodeFromString(AnthropicMessageResponseDto.serializer(), rawBody)
                dto.content.mapNotNull { it.text }.joinToString("") to emptyList()
            }
            else -> {
                val dto = json.decodeFromString(
                    ChatCompletionResponse.serializer(),
                    rawBody,
                )
                val message = dto.choices.firstOrNull()?.message
                (message?.content ?: "") to (message?.toolCalls ?: emptyList())
            }
        }
    }

    private fun inferContextWindow(modelId: String): Int {
        val lower = modelId.lowercase()
        return when {
            lower.contains("gemini-1.5-pro") -> 2_097_152
            lower.contains("gemini-2") || lower.contains("gemini-1.5") -> 1_048_576
            lower.contains("claude-3") || lower.contains("claude-4") -> 200_000
            lower.contains("") || lower.contains("") || lower.contains("") || lower.contains("") -> 128_000
            lower.contains("deepseek") -> 64_000
            lower.contains("qwen") -> 128_000
            else -> 32_768
        }
    }

    /**
     * 将底层异常统一转换为用户可读的说明文字。
     */
    private fun formatConnectionError(throwable: Throwable): String = when (throwable) {
        is ApiHttpException -> when (throwable.statusCode) {
            401, 403 -> "${throwable.statusCode}）：Key 无效或权限不足，请检查 API Key"
            404 -> "接口不存在（HTTP 404）：请检查 Base URL 路径是否正确"
            429 -> "请求受限（HTTP 429）：当前 Key 配额不足或触发限流"
            408, 504 -> "${throwable.statusCode}"
            else -> "${throwable.statusCode}${throwable.serverMessage ?: ""}"
        }
        is SocketTimeoutException -> "连接超时（15 秒）：目标服务器未在规定时间内响应"
        is UnknownHostException -> ""
        is IOException -> "${throwable.message?.takeIf { it.isNotBlank() } ?: ""}"
        else -> throwable.message.orEmpty()
    }

    companion object {
        private const val ANTHROPIC_API_VERSION = ""
        private const val LOCAL_MOCK_CHUNK_DELAY_MS = 25L
        /** 连接测试固定超时时间（秒） */
        const val PROBE_TIMEOUT_SECONDS: Long = 15L
    }
}
