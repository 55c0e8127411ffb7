/*
 * Connects the app to several AI provider HTTP APIs through OkHttp. Each public suspend entry
 * point switches to the IO dispatcher and hands off to a body function, and internal helpers build
 * the provider-specific requests and decode the responses. Requests are chosen by ProviderType:
 * OpenAI-compatible, DeepSeek and the mock share the chat-completions shape with bearer auth,
 * Anthropic gets its own messages format and headers, and Gemini uses an OpenAI-style path.
 * Model-list parsing makes the same split between Gemini and the rest, and guesses a context
 * window from the model name when the server gives none. Failures become display text through
 * formatConnectionError.
 */
package work.siqi.app.data.remote

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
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
    internal val okHttpClient: OkHttpClient,
    @Named("probe")
    internal val probeOkHttpClient: OkHttpClient,
    internal val sseStreamParser: SseStreamParser,
    private val json: Json,
    private val dispatchers: DispatcherProvider,
) : AiGatewayClient {

    /**
     * Shared media type for every JSON POST body that buildChatRequest creates, so each provider
     * branch encodes its body the same way.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Moves the model fetch onto the IO dispatcher before delegating to fetchModelsResult, so the
     * network work runs off the caller's dispatcher.
     */
    override suspend fun fetchModels(
        provider: ProviderConfig,
        apiKey: String,
    ): AppResult<List<ModelInfo>> = withContext(dispatchers.io) {
        fetchModelsResult(provider, apiKey)
    }

    /**
     * Same pattern as fetchModels: the connection test runs inside withContext on the IO
     * dispatcher.
     */
    override suspend fun testConnection(provider: ProviderConfig, apiKey: String): ConnectionTestResult =
        withContext(dispatchers.io) {
            runConnectionTest(provider, apiKey)
        }

    /**
     * Plain chat is tool chat with an empty tool list. In buildChatRequest an empty list becomes
     * null tools and no tool choice, so the request carries neither value.
     */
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

    /**
     * Returns a cold flow. flowOn makes upstream emission and its network work run on the IO
     * dispatcher, while the collector keeps its own context. Arguments are passed by name, so
     * their order here does not matter.
     */
    override fun streamChatWithTools(
        provider: ProviderConfig,
        apiKey: String,
        modelId: String,
        messages: List<ChatCompletionMessageDto>,
        temperature: Double,
        maxTokens: Int,
        stream: Boolean,
        tools: List<ChatToolDefinitionDto>,
    ): Flow<SseEvent> = streamChatWithToolsBody(
        provider = provider,
        messages = messages,
        modelId = modelId,
        tools = tools,
        apiKey = apiKey,
        temperature = temperature,
        maxTokens = maxTokens,
        stream = stream,
    ).flowOn(dispatchers.io)

    /**
     * Summary generation follows the same IO dispatcher switch as the other suspend entry points.
     */
    override suspend fun generateSummary(
        provider: ProviderConfig,
        apiKey: String,
        modelId: String,
        messagesToSummarize: List<ChatMessage>,
    ): AppResult<String> = withContext(dispatchers.io) {
        generateSummaryBody(provider, apiKey, modelId, messagesToSummarize)
    }

    /**
     * Trailing slashes are trimmed first, so a base of "x/v1/" becomes "x/v1/models" and not
     * "x/v1//models". Each provider gets its own auth header: bearer for OpenAI-compatible and
     * DeepSeek, x-api-key plus a version header for Anthropic, and x-goog-api-key for Gemini.
     */
    internal fun buildModelsRequest(provider: ProviderConfig, apiKey: String): Request {
        val baseUrl = provider.baseUrl.trimEnd('/')
        val builder = Request.Builder().get()
        // The when has no else, so adding a ProviderType stops compilation until a branch is added
        // here.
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
            // The mock model request ignores both baseUrl and the key and points at a fixed local
            // URL.
            ProviderType.LOCAL_MOCK -> builder
                .url("https://localhost/mock")
                .build()
        }
    }

    /**
     * Builds the chat POST for one provider. The tools argument is used only in the
     * chat-completions and Gemini branches. The Anthropic branch ignores it.
     */
    internal fun buildChatRequest(
        provider: ProviderConfig,
        apiKey: String,
        modelId: String,
        messages: List<ChatCompletionMessageDto>,
        temperature: Double,
        maxTokens: Int,
        stream: Boolean,
        tools: List<ChatToolDefinitionDto> = emptyList(),
    ): Request {
        val baseUrl = provider.baseUrl.trimEnd('/')
        // One builder starts with the shared headers, and each branch then adds the URL, auth and
        // body to that same builder.
        val commonHeaders = Request.Builder().header("Content-Type", "application/json")
        // Asks for an event stream only when streaming. Otherwise a plain JSON response is
        // expected.
        if (stream) {
            commonHeaders.header("Accept", "text/event-stream")
        }
        // An empty tool list is mapped to null. Tool choice is set to "auto" only when tools are
        // present.
        val chatToolsPayload = tools.takeIf { it.isNotEmpty() }
        val toolChoicePayload: String? = chatToolsPayload?.let { "auto" }
        return when (provider.type) {
            // These three types share URL, auth and body. Unlike buildModelsRequest, the mock chat
            // request does use baseUrl.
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
            // Anthropic takes system text as a separate field and has no tool payload in this
            // request. Max tokens is raised to at least 128: 50 becomes 128, and 4096 is
            // unchanged.
            ProviderType.ANTHROPIC -> {
                // System messages are joined with a blank line between them. Two system messages
                // "A" and "B" give "A\n\nB". With none the join gives "", and ifBlank turns that
                // into null.
                val systemPrompt = messages
                    .filter { it.role == "system" }
                    .joinToString("\n\n") { it.content.orEmpty() }
                    .ifBlank { null }
                // Each non-system message is rebuilt with only role and content, so other message
                // fields keep their defaults. Any role except "assistant", such as "tool", becomes
                // "user". Blank or null content is replaced with the "[tool_call]" placeholder.
                val anthropicMessages = messages
                    .filter { it.role != "system" }
                    .map { message ->
                        ChatCompletionMessageDto(
                            role = if (message.role == "assistant") "assistant" else "user",
                            content = message.content.orEmpty().ifBlank { "[tool_call]" },
                        )
                    }
                // Auth goes in x-api-key with the version header instead of a bearer token,
                // matching the Anthropic model request.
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
            // Adds the OpenAI-compatibility segment only if it is not already there. A base of
            // "g/v1beta" gives "g/v1beta/openai/chat/completions", and "g/v1beta/openai" gives
            // "g/v1beta/openai/chat/completions".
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

    /**
     * A blank body yields an empty list. Malformed JSON lets the kotlinx serialization exception
     * propagate to the caller. Every ModelInfo is marked streaming-capable and not default, and
     * its row id comes from RoomProviderRepository.modelDbId.
     */
    internal fun parseModelsResponse(provider: ProviderConfig, rawBody: String): List<ModelInfo> {
        if (rawBody.isBlank()) return emptyList()
        return when (provider.type) {
            ProviderType.GOOGLE_GEMINI -> {
                val dto = json.decodeFromString(GeminiModelsResponseDto.serializer(), rawBody)
                // Entries with blank names are dropped. The "models/" prefix is stripped, so
                // "models/gemini-2.0-flash" gets the id "gemini-2.0-flash". A missing or blank
                // display name falls back to that id, and a missing inputTokenLimit falls back to
                // inferContextWindow.
                dto.models.filter { it.name.isNotBlank() }.map { model ->
                    val modelId = model.name.removePrefix("models/")
                    ModelInfo(
                        id = RoomProviderRepository.modelDbId(provider.id, modelId),
                        providerId = provider.id,
                        modelId = modelId,
                        displayName = model.displayName?.takeIf { it.isNotBlank() } ?: modelId,
                        contextWindow = model.inputTokenLimit ?: inferContextWindow(modelId),
                        supportsStreaming = true,
                        isDefault = false,
                    )
                }
            }
            else -> {
                // Every non-Gemini provider is decoded as an OpenAI-style list under data. Blank
                // ids are dropped, and contextLength falls back to the inferred window.
                val dto = json.decodeFromString(ModelsListResponseDto.serializer(), rawBody)
                dto.data.filter { it.id.isNotBlank() }.map { model ->
                    ModelInfo(
                        id = RoomProviderRepository.modelDbId(provider.id, model.id),
                        providerId = provider.id,
                        modelId = model.id,
                        displayName = model.displayName?.takeIf { it.isNotBlank() } ?: model.id,
                        contextWindow = model.contextLength ?: inferContextWindow(model.id),
                        supportsStreaming = true,
                        isDefault = false,
                    )
                }
            }
        }
    }

    /**
     * Returns only the text and discards any tool calls.
     */
    internal fun extractNonStreamContent(providerType: ProviderType, rawBody: String): String {
        return extractNonStreamPayload(providerType, rawBody).first
    }

    /**
     * A blank body gives empty text and no tool calls. For Anthropic, the text of every content
     * block is concatenated, blocks with null text are skipped, and no tool calls are returned.
     * For other providers only the first choice is read, and a missing choice or content yields
     * "".
     */
    internal fun extractNonStreamPayload(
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

    /**
     * The first matching branch wins, so order matters. "gemini-1.5-pro-002" is caught by the pro
     * check before the general gemini-1.5 check and gets 2_097_152, not 1_048_576. Matching is
     * case-insensitive because the id is lowercased.
     */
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
    internal fun formatConnectionError(throwable: Throwable): String = when (throwable) {
        is ApiHttpException -> when (throwable.statusCode) {
            // HTTP errors are mapped by status code: 401 and 403 share one message, and 408 and
            // 504 share another. Any other code appends serverMessage when it is present. In the
            // outer when, the timeout and unknown-host cases come before IOException, which both
            // extend, so each gets its own text.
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

    /**
     * PROBE_TIMEOUT_SECONDS is public and matches the 15 seconds named in the timeout message.
     */
    companion object {
        /**
         * Sent as the anthropic-version header on both Anthropic model and chat requests.
         */
        private const val ANTHROPIC_API_VERSION = ""
        /** 连接测试固定超时时间（秒） */
        const val PROBE_TIMEOUT_SECONDS: Long = 15L
    }
}
