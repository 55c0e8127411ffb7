package work.siqi.app.ai

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import androidx.test.ext.junit.runners.AndroidJUnit4
import work.siqi.app.core.AppError
import work.siqi.app.core.DefaultDispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.remote.ChatCompletionMessageDto
import work.siqi.app.data.remote.OkHttpAiGatewayClient
import work.siqi.app.data.remote.SseEvent
import work.siqi.app.data.remote.SseStreamParser
import work.siqi.app.di.NetworkModule
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType
import work.siqi.stubs.LlmStubServer

/** Runs in Robolectric's sandbox, where OkHttp finds the Android classes it probes for. */
@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class GatewayErrorMappingTest {

    private val json = NetworkModule.provideJson()
    private val errors = NetworkModule.provideErrorMappingInterceptor(json)
    private val client = OkHttpAiGatewayClient(
        NetworkModule.provideOkHttpClient(NetworkModule.provideRetryInterceptor(), errors),
        NetworkModule.provideProbeOkHttpClient(errors),
        SseStreamParser(json),
        json,
        DefaultDispatcherProvider(),
    )

    private fun provider(baseUrl: String) =
        ProviderConfig("p", "Stub", ProviderType.OPENAI_COMPATIBLE, baseUrl, true, "sk-…", true, 1, 0L, 0L)

    private fun stream(baseUrl: String, key: String) = runBlocking {
        client.streamChat(provider(baseUrl), key, "m", listOf(ChatCompletionMessageDto(role = "user", content = "hi")), 0.7, 256, true).toList()
    }

    @Test
    fun httpStatusesAndThrowablesMapToTheirErrors() {
        assertTrue(ErrorMapper.mapHttpCode(403) is AppError.Unauthorized)
        assertEquals(404, (ErrorMapper.mapHttpCode(404) as AppError.Http).statusCode)
        assertTrue(ErrorMapper.mapHttpCode(504) is AppError.Timeout)
        assertTrue(ErrorMapper.mapHttpCode(429, "slow down").message.endsWith("（slow down）"))
        assertEquals(502, (ErrorMapper.mapHttpCode(502) as AppError.Http).statusCode)
        assertTrue(ErrorMapper.mapThrowable(SocketTimeoutException()) is AppError.Timeout)
        assertEquals("无法解析服务器地址，请检查网络或服务商 Endpoint", ErrorMapper.mapThrowable(UnknownHostException("x")).message)
        assertEquals("网络传输中断，请重试", ErrorMapper.mapThrowable(IOException()).message)
        assertTrue(ErrorMapper.mapThrowable(SerializationException("bad")) is AppError.Parse)
    }

    @Test
    fun aRejectedKeyAndAStoppedServerReachTheCallerAsErrors() {
        LlmStubServer("sk-right", listOf("m")).use { stub ->
            val rejected = stream(stub.baseUrl, "sk-wrong").single() as SseEvent.Error
            assertTrue(rejected.error is AppError.Unauthorized)
            assertTrue(rejected.error.message, rejected.error.message.contains("HTTP 401") && rejected.error.message.contains("Invalid API key"))
            assertFalse(runBlocking { client.testConnection(provider(stub.baseUrl), "sk-wrong") }.success)

            val text = stream(stub.baseUrl, "sk-right").filterIsInstance<SseEvent.Delta>().joinToString("") { it.content }
            assertEquals("你说：「hi」（第 1 轮）", text)
            stub.close()
            val refused = stream(stub.baseUrl, "sk-right").single() as SseEvent.Error
            assertTrue(refused.error is AppError.Network)
        }
    }
}
