/*
 * Backs an HTTP testing screen. The five editable form values and the latest response each live in
 * their own state flow, and these are merged with the stored history into one UI state stream.
 * Setters and history replay write those flows directly. sendRequest takes a snapshot of them,
 * builds and runs an OkHttp call off the main thread, then publishes the outcome. It also saves
 * the outcome as a history record and reports a summary through the caller's callback. Deleting
 * and clearing history go to the repository, whose observed list flows back into the UI state.
 */
package work.siqi.app.ui.dev

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import work.siqi.app.core.tools.JsonFormatResult
import work.siqi.app.core.tools.TextAndJsonTools
import work.siqi.app.domain.model.HttpRequestHistoryItem
import work.siqi.app.domain.repository.HttpHistoryRepository

@HiltViewModel
class HttpTesterViewModel @Inject constructor(
    @Named("dev_http") private val okHttpClient: OkHttpClient,
    private val historyRepository: HttpHistoryRepository
) : ViewModel() {

    private val methodFlow = MutableStateFlow("GET")
    private val urlFlow = MutableStateFlow("https://httpbin.org/get")
    private val headersFlow = MutableStateFlow("Accept: application/json\nUser-Agent: SiqiWork-Android")
    private val bodyFlow = MutableStateFlow("")
    private val sendingFlow = MutableStateFlow(false)
    /**
     * Null until a request finishes or a history item is applied; while null,
     * formatResponseBodyAsJson does nothing.
     */
    private val responseFlow = MutableStateFlow<HttpResponseDisplay?>(null)

    private val formFlow = combine(
        methodFlow,
        urlFlow,
        headersFlow,
        bodyFlow,
        sendingFlow
    ) { method, url, headers, body, sending ->
        HttpTesterUiState(
            method = method,
            url = url,
            headersText = headers,
            bodyText = body,
            isSending = sending
        )
    }

    /**
     * Emits only once the form, response and history sources have each produced a value; until
     * then collectors see the default state. WhileSubscribed(5_000) keeps the upstream, including
     * history observation, running for five seconds after the last collector leaves.
     */
    val uiState: StateFlow<HttpTesterUiState> = combine(
        formFlow,
        responseFlow,
        historyRepository.observeHistory()
    ) { form, response, history ->
        form.copy(response = response, history = history)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = HttpTesterUiState()
    )

    fun setMethod(value: String) {
        methodFlow.value = value
    }

    fun setUrl(value: String) {
        urlFlow.value = value
    }

    fun setHeaders(value: String) {
        headersFlow.value = value
    }

    fun setBody(value: String) {
        bodyFlow.value = value
    }

    /**
     * Replays a stored record into both the form and the response panel. A status code of 0 is
     * what sendRequest stores for failures, so it selects the error label. The byte count is
     * recomputed from the stored preview text, not taken from the record.
     */
    fun applyHistoryItem(item: HttpRequestHistoryItem) {
        methodFlow.value = item.method
        urlFlow.value = item.url
        headersFlow.value = item.requestHeaders
        bodyFlow.value = item.requestBody
        responseFlow.value = HttpResponseDisplay(
            statusCode = item.statusCode,
            statusMessage = if (item.statusCode > 0) "历史记录" else "请求异常",
            durationMs = item.durationMs,
            responseSizeBytes = item.responseBodyPreview.toByteArray().size,
            headersText = item.responseHeaders,
            bodyText = item.responseBodyPreview,
            errorMessage = item.errorMessage
        )
    }

    /**
     * Only a Valid result replaces bodyText, leaving status and headers untouched. An Invalid
     * result keeps the body as it was and passes the error text to the callback.
     */
    fun formatResponseBodyAsJson(onMessage: (String) -> Unit) {
        val response = responseFlow.value ?: return
        when (val result = TextAndJsonTools.formatJson(response.bodyText, true)) {
            is JsonFormatResult.Valid -> {
                responseFlow.value = response.copy(bodyText = result.formatted)
                onMessage("已格式化响应 JSON")
            }
            is JsonFormatResult.Invalid -> onMessage(result.errorMessage)
        }
    }

    fun sendRequest(onMessage: (String) -> Unit) {
        val url = urlFlow.value.trim()
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            onMessage("请输入以 http:// 或 https:// 开头的有效 URL")
            return
        }

        // Read once before launching, so edits made while the request is in flight change neither
        // what is sent nor what is recorded.
        val method = methodFlow.value
        val headersText = headersFlow.value
        val bodyText = bodyFlow.value

        viewModelScope.launch {
            sendingFlow.value = true
            val startedAt = System.currentTimeMillis()
            // Anything thrown while building or executing the request becomes a failed Result
            // instead of cancelling the coroutine.
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    val requestBuilder = Request.Builder().url(url)
                    var contentTypeHeader: String? = null

                    // One header per line as "Name: value"; lines without a colon are skipped.
                    headersText.lineSequence()
                        .map { it.trim() }
                        .filter { it.isNotEmpty() && it.contains(':') }
                        .forEach { line ->
                            val index = line.indexOf(':')
                            // Splits at the first colon, so "X-Token: a:b" gives name "X-Token"
                            // and value "a:b". header() replaces earlier values of the same name,
                            // so a repeated header keeps only its last line.
                            val name = line.substring(0, index).trim()
                            val value = line.substring(index + 1).trim()
                            if (name.isNotEmpty()) {
                                requestBuilder.header(name, value)
                                if (name.equals("Content-Type", ignoreCase = true)) {
                                    contentTypeHeader = value
                                }
                            }
                        }

                    // Every method other than GET and HEAD gets a body, even an empty one. Its
                    // media type is the user's Content-Type if one was given, otherwise JSON in
                    // UTF-8.
                    val body = when (method) {
                        "GET", "HEAD" -> null
                        else -> bodyText.toRequestBody(
                            (contentTypeHeader ?: "application/json; charset=utf-8").toMediaType()
                        )
                    }
                    requestBuilder.method(method, body)

                    val call = okHttpClient.newCall(requestBuilder.build())
                    call.execute().use { response ->
                        val durationMs = (System.currentTimeMillis() - startedAt).coerceAtLeast(0L)
                        // A missing body counts as empty, giving a byte count of 0.
                        val responseBytes = response.body?.bytes() ?: ByteArray(0)
                        val responseBody = String(responseBytes)
                        // Multi-valued headers are folded into one line, e.g. two Set-Cookie
                        // values become "Set-Cookie: a, b".
                        val headersOutput = response.headers.toMultimap()
                            .entries
                            .joinToString("\n") { (name, values) ->
                                "$name: ${values.joinToString(", ")}"
                            }

                        HttpResponseDisplay(
                            statusCode = response.code,
                            statusMessage = response.message,
                            durationMs = durationMs,
                            responseSizeBytes = responseBytes.size,
                            headersText = headersOutput,
                            bodyText = responseBody,
                            errorMessage = null
                        )
                    }
                }
            }

            // Used only by the failure display; a successful result keeps the duration measured
            // inside the call.
            val durationMs = (System.currentTimeMillis() - startedAt).coerceAtLeast(0L)
            val display = result.getOrElse { throwable ->
                HttpResponseDisplay(
                    statusCode = 0,
                    statusMessage = "网络或请求异常",
                    durationMs = durationMs,
                    responseSizeBytes = 0,
                    headersText = "",
                    bodyText = "",
                    errorMessage = throwable.message ?: throwable::class.java.simpleName
                )
            }

            // The result is published and the sending flag cleared before the history save, so the
            // screen updates even if the save is slow.
            responseFlow.value = display
            sendingFlow.value = false

            // Successes and failures are both saved. A failure stores status 0 and empty response
            // text, which applyHistoryItem later reads back as an error.
            historyRepository.saveRecord(
                HttpRequestHistoryItem(
                    id = "http-${UUID.randomUUID()}",
                    method = method,
                    url = url,
                    requestHeaders = headersText,
                    requestBody = bodyText,
                    statusCode = display.statusCode,
                    durationMs = display.durationMs,
                    responseHeaders = display.headersText,
                    responseBodyPreview = display.bodyText,
                    errorMessage = display.errorMessage,
                    createdAt = System.currentTimeMillis()
                )
            )

            // Runs after the save finishes. A null errorMessage selects the success summary of
            // status and duration.
            onMessage(
                if (display.errorMessage == null) {
                    "HTTP ${display.statusCode} · 耗时 ${display.durationMs} ms"
                } else {
                    "请求失败：${display.errorMessage}"
                }
            )
        }
    }

    fun deleteHistory(id: String) {
        viewModelScope.launch {
            historyRepository.deleteRecord(id)
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            historyRepository.clearAll()
        }
    }

    companion object {
        /**
         * Methods offered to the user; sendRequest special-cases only GET and HEAD when deciding
         * on a body.
         */
        val METHODS = listOf("GET", "POST", "PUT", "PATCH", "DELETE", "HEAD")
    }
}
