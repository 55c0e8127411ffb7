/*
 * Turns a streamed HTTP response body into a flow of SseEvent values by reading it line by line.
 * parse wraps the body in a buffered reader and closes both when collection finishes, parseReader
 * runs the read loop, and parseLine classifies a single line. Payloads are decoded first as an
 * OpenAI chunk, then as an Anthropic event when no choices come back.
 */
package work.siqi.app.data.remote

import java.io.BufferedReader
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import work.siqi.app.core.AppError

/** 解析 OpenAI 与 Anthropic 兼容 SSE 流，→ [SseEvent]。 */
@Singleton
class SseStreamParser @Inject constructor(
    private val json: Json,
) {
    fun parse(body: ResponseBody): Flow<SseEvent> = flow {
        body.use { responseBody ->
            val charStream = responseBody.charStream()
            // Reuses the reader if it is already buffered, otherwise wraps it with an 8 KiB
            // buffer.
            val reader = charStream as? BufferedReader
                ?: BufferedReader(charStream, 8 * 1024)
            reader.use { bufferedReader ->
                parseReader(bufferedReader).collect { emit(it) }
            }
        }
    }

    fun parseReader(reader: BufferedReader): Flow<SseEvent> = flow {
        // Checks for cancellation between lines, so a cancelled collector stops reading.
        while (currentCoroutineContext().isActive) {
            val line = reader.readLine() ?: break
            when (val outcome = parseLine(line)) {
                is SseLineOutcome.Emit -> {
                    emit(outcome.event)
                    // Returning here skips the trailing Completed, so "[DONE]" yields a single
                    // Completed rather than two.
                    if (outcome.terminateStream) return@flow
                }
                SseLineOutcome.Ignore -> Unit
            }
        }
        // Reached when the input ends without a terminator, so collectors still receive Completed.
        emit(SseEvent.Completed)
    }

    fun parseLine(line: String): SseLineOutcome {
        val trimmed = line.trim()
        if (trimmed.isEmpty() || trimmed.startsWith(":")) {
            return SseLineOutcome.Ignore
        }
        // Only data fields carry payloads, so event, id and retry lines are dropped; the earlier
        // trim lets indented fields match.
        if (!trimmed.startsWith("data:")) return SseLineOutcome.Ignore
        val payload = trimmed.removePrefix("data:").trim()
        if (payload.isEmpty()) return SseLineOutcome.Ignore
        if (payload == "[DONE]") {
            return SseLineOutcome.Emit(SseEvent.Completed, terminateStream = true)
        }
        return try {
            val openAi = json.decodeFromString(ChatStreamChunkDto.serializer(), payload)
            // When the payload yields no choices, it is decoded again as an Anthropic event.
            if (openAi.choices.isNotEmpty()) {
                // Only the first choice is read, and any others are ignored.
                val choice = openAi.choices.first()
                val toolCalls = choice.delta?.toolCalls ?: emptyList()
                val finishReason = choice.finishReason
                // Tool-call fragments take precedence, so any text content in the same delta is
                // not emitted.
                if (toolCalls.isNotEmpty()) {
                    val items = toolCalls.map { tc ->
                        ToolCallDeltaItem(
                            index = tc.index,
                            id = tc.id,
                            name = tc.function?.name,
                            argumentsChunk = tc.function?.arguments.orEmpty(),
                        )
                    }
                    SseLineOutcome.Emit(SseEvent.ToolCallDeltas(items, finishReason))
                } else {
                    val delta = choice.delta?.content.orEmpty()
                    // Skips chunks that carry neither text nor a finish reason.
                    if (delta.isEmpty() && finishReason == null) SseLineOutcome.Ignore
                    else SseLineOutcome.Emit(SseEvent.Delta(delta, finishReason))
                }
            } else {
                val anthropic = json.decodeFromString(AnthropicStreamEventDto.serializer(), payload)
                when (anthropic.type) {
                    "content_block_delta" -> {
                        val text = anthropic.delta?.text.orEmpty()
                        if (text.isEmpty()) SseLineOutcome.Ignore
                        else SseLineOutcome.Emit(SseEvent.Delta(text))
                    }
                    "message_delta" -> {
                        val finishReason = anthropic.delta?.stopReason
                        if (finishReason != null) {
                            // An empty-text Delta carries the stop reason, so consumers handle
                            // both providers' finish reasons the same way.
                            SseLineOutcome.Emit(SseEvent.Delta("", finishReason))
                        } else {
                            SseLineOutcome.Ignore
                        }
                    }
                    "message_stop" ->
                        SseLineOutcome.Emit(SseEvent.Completed, terminateStream = true)
                    else -> SseLineOutcome.Ignore
                }
            }
        } catch (e: SerializationException) {
            // A payload that fails to decode ends the stream with Error, and no Completed follows
            // it.
            SseLineOutcome.Emit(
                SseEvent.Error(
                    AppError.Parse("SSE 流式分片解析失败", e),
                ),
                terminateStream = true,
            )
        }
    }
}
