/*
 * Snapshot of the HTTP tester screen: the editable request fields, a sending flag, the last
 * response and the request history.
 */
package work.siqi.app.ui.dev

import work.siqi.app.domain.model.HttpRequestHistoryItem

/**
 * The default headersText holds one "Name: value" pair per line.
 */
data class HttpTesterUiState(
    val method: String = "GET",
    val url: String = "https://httpbin.org/get",
    val headersText: String = "Accept: application/json\nUser-Agent: DemoApp-Android",
    val bodyText: String = "",
    val isSending: Boolean = false,
    val response: HttpResponseDisplay? = null,
    val history: List<HttpRequestHistoryItem> = emptyList()
)
