/*
 * Non-2xx HTTP response from an AI provider, carrying the status code and the raw response body.
 * It is an IOException so it can travel through OkHttp interceptors; ErrorMapper turns it into an
 * AppError through mapHttpCode.
 */
package work.siqi.app.core

import java.io.IOException

class ApiHttpException(
    val statusCode: Int,
    val serverMessage: String? = null,
) : IOException(
    if (serverMessage.isNullOrBlank()) "HTTP $statusCode" else "HTTP $statusCode: $serverMessage"
)
