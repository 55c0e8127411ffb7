/*
 * OkHttp interceptor that turns a non-2xx response into an ApiHttpException. The server message is
 * read from the body's "error" object, or taken from the raw body text when it has none; the
 * response is closed before the exception is thrown.
 */
package work.siqi.app.data.remote

import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.Response
import work.siqi.app.core.ApiHttpException

class ErrorMappingInterceptor(
    private val json: Json,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) return response
        val rawBody = response.use { it.body?.string().orEmpty() }
        throw ApiHttpException(response.code, serverMessage(rawBody))
    }

    private fun serverMessage(rawBody: String): String? {
        if (rawBody.isBlank()) return null
        val detail = runCatching {
            json.decodeFromString(ApiErrorEnvelopeDto.serializer(), rawBody).error
        }.getOrNull()
        return detail?.message?.takeIf { it.isNotBlank() } ?: rawBody.trim().take(MAX_RAW_MESSAGE_LENGTH)
    }

    private companion object {
        const val MAX_RAW_MESSAGE_LENGTH = 200
    }
}
