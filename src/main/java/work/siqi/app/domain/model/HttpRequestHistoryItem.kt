/*
 * Records one HTTP exchange: the request sent, the response status, headers, duration and body
 * preview, plus an optional error message.
 */
package work.siqi.app.domain.model

data class HttpRequestHistoryItem(
    val id: String,
    val method: String,
    val url: String,
    val requestHeaders: String,
    val requestBody: String,
    val statusCode: Int,
    val durationMs: Long,
    val responseHeaders: String,
    val responseBodyPreview: String,
    val errorMessage: String?,
    val createdAt: Long
)
