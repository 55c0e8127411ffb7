package work.siqi.app.ui.dev

/**
 * 响应区展示模型。
 *
 * @property statusCode HTTP 状态码。
 * @property statusMessage 状态文案。
 * @property durationMs 往返耗时（毫秒）。
 * @property responseSizeBytes 响应体字节数。
 * @property headersText 响应头文本。
 * @property bodyText 展示用正文。
 * @property errorMessage 错误文案，无错误时为 `null`。
 */
data class HttpResponseDisplay(
    val statusCode: Int,
    val statusMessage: String,
    val durationMs: Long,
    val responseSizeBytes: Int,
    val headersText: String,
    val bodyText: String,
    val errorMessage: String? = null,
)
