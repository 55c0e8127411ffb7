package work.siqi.app.ai

import java.io.BufferedReader
import java.io.StringReader
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import work.siqi.app.core.AppError
import work.siqi.app.data.remote.SseEvent
import work.siqi.app.data.remote.SseStreamParser
import work.siqi.app.data.remote.ToolCallDeltaItem
import work.siqi.app.di.NetworkModule

class SseStreamParserTest {

    private val parser = SseStreamParser(NetworkModule.provideJson())

    private fun parse(text: String): List<SseEvent> = runBlocking {
        parser.parseReader(BufferedReader(StringReader(text))).toList()
    }

    @Test
    fun openAiChunksGiveTextToolCallsAndFinishAndStopAtDone() {
        val events = parse(
            """
            : keep-alive
            event: message
            data: {"choices":[{"index":0,"delta":{"content":"你好"},"finish_reason":null}]}

            data: {"choices":[{"index":0,"delta":{"tool_calls":[{"index":0,"id":"c1","type":"function","function":{"name":"calculator","arguments":""}}]}}]}
            data: {"choices":[{"index":0,"delta":{"tool_calls":[{"index":0,"function":{"arguments":"{\"x\":1}"}}]},"finish_reason":"tool_calls"}]}
            data: {"id":"u","choices":[],"usage":{"prompt_tokens":3,"completion_tokens":2}}
            data: {"choices":[{"index":0,"delta":{},"finish_reason":"stop"}]}
            data: [DONE]
            data: {"choices":[{"index":0,"delta":{"content":"after the end"}}]}
            """.trimIndent(),
        )
        assertEquals(
            listOf(
                SseEvent.Delta("你好", null),
                SseEvent.ToolCallDeltas(listOf(ToolCallDeltaItem(0, "c1", "calculator", "")), null),
                SseEvent.ToolCallDeltas(listOf(ToolCallDeltaItem(0, null, null, "{\"x\":1}")), "tool_calls"),
                SseEvent.Delta("", "stop"),
                SseEvent.Completed,
            ),
            events,
        )
    }

    @Test
    fun anthropicEventsEndOnMessageStopAndBadPayloadsEndWithAParseError() {
        val anthropic = parse(
            """
            data: {"type":"message_start","message":{"id":"m"}}
            data: {"type":"content_block_delta","index":0,"delta":{"type":"text_delta","text":"Hi"}}
            data: {"type":"message_delta","delta":{"stop_reason":"end_turn"},"usage":{"output_tokens":2}}
            data: {"type":"message_stop"}
            """.trimIndent(),
        )
        assertEquals(listOf(SseEvent.Delta("Hi"), SseEvent.Delta("", "end_turn"), SseEvent.Completed), anthropic)

        val broken = parse("data: {\"choices\":[{\"delta\":{\"content\":\"a\"}}]}\ndata: {oops\ndata: [DONE]")
        assertEquals(SseEvent.Delta("a"), broken[0])
        assertTrue((broken[1] as SseEvent.Error).error is AppError.Parse)
        assertEquals(2, broken.size)

        assertEquals(listOf(SseEvent.Delta("b"), SseEvent.Completed), parse("data: {\"choices\":[{\"delta\":{\"content\":\"b\"}}]}"))
    }
}
