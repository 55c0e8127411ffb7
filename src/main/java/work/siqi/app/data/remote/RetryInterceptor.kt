/*
 * OkHttp interceptor that repeats the same request on transient status codes or IOExceptions, for
 * up to maxRetries attempts beyond the first.
 */
package work.siqi.app.data.remote

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import work.siqi.app.core.ApiHttpException

class RetryInterceptor(
    private val maxRetries: Int = 2,
) : Interceptor {

    private val retryableStatusCodes = setOf(408, 429, 500, 502, 503, 504)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var lastException: IOException? = null

        for (attempt in 0..maxRetries) {
            try {
                val response = chain.proceed(request)
                // The final attempt returns even a retryable code, so with maxRetries 2 there are
                // at most three calls.
                if (response.code !in retryableStatusCodes || attempt == maxRetries) {
                    return response
                }
                // The discarded response is closed so its connection is released before the next
                // attempt.
                response.close()
            } catch (e: ApiHttpException) {
                // ApiHttpException is rethrown at once and never retried.
                throw e
            } catch (e: IOException) {
                lastException = e
                if (attempt == maxRetries) throw e
            }
        }
        // If maxRetries is negative the loop never runs, so lastException is null and the fallback
        // IOException is thrown.
        throw lastException ?: IOException("请求重试耗尽")
    }
}
