/*
 * Retrofit interface for an OpenAI-style chat completions endpoint, with one call that returns the
 * whole response and one that streams it. Both POST JSON with an Authorization header supplied by
 * the caller, and both default to a relative path resolved against the Retrofit base URL.
 */
package work.siqi.app.data.remote

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface OpenAiCompatibleApi {

    @POST
    @Headers("Content-Type: application/json")
    suspend fun createChatCompletion(
        @Url url: String = "v1/chat/completions",
        @Header("Authorization") authorization: String,
        @Body request: ChatCompletionRequest,
    ): ChatCompletionResponse

    @POST
    @Headers("Content-Type: application/json", "Accept: text/event-stream")
    @Streaming
    suspend fun streamChatCompletion(
        @Url url: String = "v1/chat/completions",
        @Header("Authorization") authorization: String,
        @Body request: ChatCompletionRequest,
    ): ResponseBody
}
