/*
 * Turns one chat-with-tools request into a cold Flow of SseEvent, so every collection runs the
 * request again. A mock provider delegates to emitLocalMockStream, and a blank key emits a single
 * error. Otherwise one blocking OkHttp call is made. A streamed body is forwarded through
 * sseStreamParser. A non-streamed payload is converted into synthetic tool-call, text and
 * Completed events.
 */
package work.siqi.app.data.remote

import kotlin.io.use

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

import work.siqi.app.core.AppError
import work.siqi.app.core.ErrorMapper
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType

internal fun OkHttpAiGatewayClient.streamChatWithToolsBody(
    provider: ProviderConfig,
    messages: List<ChatCompletionMessageDto>,
    modelId: String,
    tools: List<ChatToolDefinitionDto>,
    apiKey: String,
    temperature: Double,
    maxTokens: Int,
    stream: Boolean,
): Flow<SseEvent> = flow {
    if (provider.type == ProviderType.LOCAL_MOCK) {
        emitLocalMockStream(messages, tools, modelId)
        return@flow
    }

    // Only the Error event is emitted here; no Completed follows.
    if (apiKey.isBlank()) {
        emit(
            SseEvent.Error(
                AppError.Unauthorized("Key 无效，请检查供应商配置"),
            ),
        )
        return@flow
    }

    val request = buildChatRequest(
        provider = provider,
        apiKey = apiKey,
        modelId = modelId,
        messages = messages,
        temperature = temperature,
        maxTokens = maxTokens,
        stream = stream,
        tools = tools,
    )
    val call = okHttpClient.newCall(request)
    runCatching {
        call.execute().use { response ->
            val body = response.body
            // The null-body case emits a Parse error and leaves the use block without a Completed
            // event.
            if (body == null) {
                emit(SseEvent.Error(AppError.Parse("模型服务端返回空响应体")))
                return@use
            }
            if (stream) {
                sseStreamParser.parse(body).collect { event ->
                    emit(event)
                }
            } else {
                val payload = body.string()
                val (text, toolCalls) = extractNonStreamPayload(provider.type, payload)
                // Each tool call becomes one delta item indexed by its list position, carrying its
                // whole arguments string as a single fragment, all under finishReason
                // "tool_calls".
                if (toolCalls.isNotEmpty()) {
                    emit(
                        SseEvent.ToolCallDeltas(
                            deltas = toolCalls.mapIndexed { index, call ->
                                ToolCallDeltaItem(
                                    index = index,
                                    id = call.id,
                                    name = call.function.name,
                                    argumentsChunk = call.function.arguments,
                                )
                            },
                            finishReason = "tool_calls",
                        ),
                    )
                }
                // When both tool calls and text are present, the tool-call event always comes
                // before the text delta.
                if (text.isNotEmpty()) {
                    emit(SseEvent.Delta(content = text, finishReason = "stop"))
                }
                // In the non-stream path, Completed is emitted even when both text and tool calls
                // are empty.
                emit(SseEvent.Completed)
            }
        }
    }.getOrElse { throwable ->
        // Cancellation aborts the HTTP call and propagates instead of becoming an error event.
        if (throwable is CancellationException) {
            call.cancel()
            throw throwable
        }
        // A failure thrown after the collector was cancelled is rethrown as cancellation rather
        // than reported as an error.
        if (!currentCoroutineContext().isActive) {
            call.cancel()
            throw CancellationException("用户已取消生成", throwable)
        }
        // Any other failure is emitted as one Error event, after which the flow ends normally.
        emit(SseEvent.Error(ErrorMapper.mapThrowable(throwable)))
    }
}
