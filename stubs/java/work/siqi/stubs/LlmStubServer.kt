/*
 * Stand-in for the LLM providers' HTTP APIs, as the app's OkHttpAiGatewayClient calls them: an
 * OpenAI-compatible API (GET /models, POST /chat/completions, streamed as SSE or not), Anthropic's
 * (GET /models, POST /messages with stream events) and Gemini's (GET /models, and its OpenAI-style
 * chat path). It listens on 127.0.0.1 only. Every reply is computed from the request: the answer
 * quotes the last user message and the system prompt; when the request offers tools and the last
 * user message names one, the answer is a call of that tool with the JSON object the message holds;
 * after a tool result, the answer reports it. It is not a model and holds no canned replies.
 */
package work.siqi.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class LlmStubServer(
    private val apiKey: String,
    private val models: List<String>,
    /** Pause between two streamed chunks, so that a client can stop a stream midway. */
    var chunkDelayMs: Long = 10L,
    /** Port to listen on; 0 picks a free one. A restarted stub passes the port of the one it replaces. */
    bindPort: Int = 0,
) : AutoCloseable {

    /** The JSON bodies of the chat requests received, oldest first. */
    val chatRequests: MutableList<JsonObject> = CopyOnWriteArrayList()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), bindPort), 0)
    private val callCounter = AtomicInteger()

    val port: Int get() = server.address.port

    /** Base URL for the OpenAI-compatible and Anthropic types (paths /models, /chat/completions, /messages). */
    val baseUrl: String get() = "http://127.0.0.1:$port/v1"

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            exchange.use { handle(it) }
        }
        server.start()
    }

    private val closed = java.util.concurrent.atomic.AtomicBoolean()

    /** Stops listening; closing twice is allowed. */
    override fun close() {
        if (!closed.compareAndSet(false, true)) return
        server.stop(0)
        (server.executor as java.util.concurrent.ExecutorService).shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimEnd('/')
        val headers = exchange.requestHeaders
        val bearer = headers.getFirst("Authorization")?.removePrefix("Bearer ")
        val givenKey = headers.getFirst("x-api-key") ?: headers.getFirst("x-goog-api-key") ?: bearer
        if (givenKey != apiKey) {
            sendJson(exchange, 401, errorBody("Invalid API key"))
            return
        }
        when {
            exchange.requestMethod == "GET" && path.endsWith("/models") -> sendJson(exchange, 200, modelsBody(exchange))
            exchange.requestMethod == "POST" && path.endsWith("/chat/completions") -> chatCompletions(exchange, readBody(exchange))
            exchange.requestMethod == "POST" && path.endsWith("/messages") -> anthropicMessages(exchange, readBody(exchange))
            else -> sendJson(exchange, 404, errorBody("No route for ${exchange.requestMethod} $path"))
        }
    }

    private fun modelsBody(exchange: HttpExchange): JsonObject = when {
        exchange.requestHeaders.containsKey("x-goog-api-key") -> buildJsonObject {
            putJsonArray("models") {
                models.forEach { id ->
                    add(buildJsonObject {
                        put("name", "models/$id")
                        put("displayName", id.uppercase())
                        put("inputTokenLimit", 32_000 + id.length * 1_000)
                        putJsonArray("supportedGenerationMethods") { add(JsonPrimitive("generateContent")) }
                    })
                }
            }
        }
        else -> buildJsonObject {
            put("object", "list")
            putJsonArray("data") {
                models.forEach { id ->
                    add(buildJsonObject {
                        put("id", id)
                        put("object", "model")
                        put("display_name", id.uppercase())
                        put("owned_by", "stub")
                    })
                }
            }
        }
    }

    private fun chatCompletions(exchange: HttpExchange, request: JsonObject) {
        chatRequests += request
        val messages = request["messages"]?.jsonArray.orEmpty().map { it.jsonObject }
        val turn = answer(messages, request["tools"] as? JsonArray)
        val stream = request["stream"]?.jsonPrimitive?.contentOrNull == "true"
        val id = "chatcmpl-${callCounter.incrementAndGet()}"
        val promptTokens = messages.sumOf { it.text().length }
        if (!stream) {
            val message = buildJsonObject {
                put("role", "assistant")
                if (turn.toolCall != null) {
                    putJsonArray("tool_calls") { add(turn.toolCall.toJson(index = null)) }
                } else {
                    put("content", turn.text)
                }
            }
            sendJson(exchange, 200, buildJsonObject {
                put("id", id)
                putJsonArray("choices") {
                    add(buildJsonObject {
                        put("index", 0)
                        put("message", message)
                        put("finish_reason", if (turn.toolCall != null) "tool_calls" else "stop")
                    })
                }
                put("usage", usage(promptTokens, turn.text.length))
            })
            return
        }
        sse(exchange) { send ->
            if (turn.toolCall != null) {
                send(chunk(id, buildJsonObject { putJsonArray("tool_calls") { add(turn.toolCall.toJson(index = 0, arguments = "")) } }))
                turn.toolCall.arguments.chunked(8).forEach { part ->
                    send(chunk(id, buildJsonObject {
                        putJsonArray("tool_calls") {
                            add(buildJsonObject {
                                put("index", 0)
                                putJsonObject("function") { put("arguments", part) }
                            })
                        }
                    }))
                }
                send(chunk(id, JsonObject(emptyMap()), finishReason = "tool_calls"))
            } else {
                turn.text.chunked(4).forEach { part -> send(chunk(id, buildJsonObject { put("content", part) })) }
                send(chunk(id, JsonObject(emptyMap()), finishReason = "stop"))
            }
            send(buildJsonObject {
                put("id", id)
                put("choices", JsonArray(emptyList()))
                put("usage", usage(promptTokens, turn.text.length))
            }.toString())
            send("[DONE]")
        }
    }

    private fun anthropicMessages(exchange: HttpExchange, request: JsonObject) {
        chatRequests += request
        val system = request["system"]?.jsonPrimitive?.contentOrNull
        val messages = buildList {
            if (!system.isNullOrBlank()) add(buildJsonObject { put("role", "system"); put("content", system) })
            request["messages"]?.jsonArray.orEmpty().forEach { add(it.jsonObject) }
        }
        val text = answer(messages, tools = null).text
        val stream = request["stream"]?.jsonPrimitive?.contentOrNull == "true"
        val id = "msg_${callCounter.incrementAndGet()}"
        if (!stream) {
            sendJson(exchange, 200, buildJsonObject {
                put("id", id)
                put("type", "message")
                putJsonArray("content") { add(buildJsonObject { put("type", "text"); put("text", text) }) }
                put("stop_reason", "end_turn")
            })
            return
        }
        sse(exchange) { send ->
            send(buildJsonObject { put("type", "message_start"); putJsonObject("message") { put("id", id) } }.toString())
            send(buildJsonObject { put("type", "content_block_start"); put("index", 0) }.toString())
            text.chunked(4).forEach { part ->
                send(buildJsonObject {
                    put("type", "content_block_delta")
                    put("index", 0)
                    putJsonObject("delta") { put("type", "text_delta"); put("text", part) }
                }.toString())
            }
            send(buildJsonObject { put("type", "content_block_stop"); put("index", 0) }.toString())
            send(buildJsonObject {
                put("type", "message_delta")
                putJsonObject("delta") { put("stop_reason", "end_turn") }
                putJsonObject("usage") { put("output_tokens", text.length) }
            }.toString())
            send(buildJsonObject { put("type", "message_stop") }.toString())
        }
    }

    private class ToolCall(val id: String, val name: String, val arguments: String) {
        fun toJson(index: Int?, arguments: String = this.arguments) = buildJsonObject {
            if (index != null) put("index", index)
            put("id", id)
            put("type", "function")
            putJsonObject("function") {
                put("name", name)
                put("arguments", arguments)
            }
        }
    }

    private class Turn(val text: String, val toolCall: ToolCall? = null)

    /** Works out the reply to a conversation: a tool call, a report of a tool result, or a quote. */
    private fun answer(messages: List<JsonObject>, tools: JsonArray?): Turn {
        val system = messages.filter { it.role() == "system" }.joinToString("\n") { it.text() }
        val last = messages.lastOrNull()
        if (last?.role() == "tool") {
            return Turn("工具已返回：${last.text()}")
        }
        val userText = messages.lastOrNull { it.role() == "user" }?.text().orEmpty()
        val toolNames = tools.orEmpty().mapNotNull {
            it.jsonObject["function"]?.jsonObject?.get("name")?.jsonPrimitive?.contentOrNull
        }
        val named = toolNames.filter { userText.contains(it) }.maxByOrNull { it.length }
        if (named != null) {
            val start = userText.indexOf('{')
            val end = userText.lastIndexOf('}')
            val arguments = if (start in 0 until end) userText.substring(start, end + 1) else "{}"
            return Turn("", ToolCall("call_${callCounter.incrementAndGet()}", named, arguments))
        }
        val reply = buildString {
            append("你说：「").append(userText).append("」")
            append("（第 ").append(messages.count { it.role() == "user" }).append(" 轮）")
            if (system.isNotBlank()) append("\n系统提示：「").append(system).append("」")
        }
        return Turn(reply)
    }

    private fun JsonObject.role() = this["role"]?.jsonPrimitive?.contentOrNull
    private fun JsonObject.text(): String = when (val content = this["content"]) {
        is JsonPrimitive -> content.contentOrNull.orEmpty()
        is JsonArray -> content.joinToString("") { (it as? JsonObject)?.get("text")?.jsonPrimitive?.contentOrNull.orEmpty() }
        else -> ""
    }

    private fun chunk(id: String, delta: JsonObject, finishReason: String? = null): String = buildJsonObject {
        put("id", id)
        put("object", "chat.completion.chunk")
        putJsonArray("choices") {
            add(buildJsonObject {
                put("index", 0)
                put("delta", delta)
                put("finish_reason", finishReason?.let { JsonPrimitive(it) } ?: kotlinx.serialization.json.JsonNull)
            })
        }
    }.toString()

    private fun usage(prompt: Int, completion: Int) = buildJsonObject {
        put("prompt_tokens", prompt)
        put("completion_tokens", completion)
        put("total_tokens", prompt + completion)
    }

    private fun errorBody(message: String) = buildJsonObject {
        putJsonObject("error") {
            put("message", message)
            put("type", "invalid_request_error")
        }
    }

    private fun readBody(exchange: HttpExchange): JsonObject =
        Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject

    private fun sendJson(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = body.toString().encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun sse(exchange: HttpExchange, block: ((String) -> Unit) -> Unit) {
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        block { data ->
            out.write("data: $data\n\n".encodeToByteArray())
            out.flush()
            if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs)
        }
    }
}
