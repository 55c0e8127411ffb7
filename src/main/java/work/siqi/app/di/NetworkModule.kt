/*
 * Assembles the HTTP stack. One shared Json configuration feeds both the error-mapping interceptor
 * and the Retrofit converter. The default OkHttpClient chains retry, error mapping and logging,
 * and Retrofit built on that client creates the OpenAiCompatibleApi. Two named clients serve other
 * callers: "probe" has short fixed timeouts and no retry interceptor, and "dev_http" has no
 * interceptors at all. Retrofit receives only the unnamed client.
 */
package work.siqi.app.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import work.siqi.app.data.remote.ErrorMappingInterceptor
import work.siqi.app.data.remote.OpenAiCompatibleApi
import work.siqi.app.data.remote.RetryInterceptor

/**
 * Hilt 网络模块。
 * 提供 Json 序列化器、OkHttpClient（含重试与错误映射拦截器）和 Retrofit 实例。
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** 默认基础 URL（OpenAI 兼容端点）。 */
    private const val DEFAULT_BASE_URL = "https://api.openai.com/"

    /** 默认读取超时时间（秒）。 */
    private const val READ_TIMEOUT_SECONDS = 120L

    /** 默认连接/写入超时时间（秒）。 */
    private const val CONNECT_WRITE_TIMEOUT_SECONDS = 30L

    /**
     * Decoding is tolerant. Unknown fields are skipped and null properties are left out when
     * encoding, while properties holding default values are still written. A null or unknown enum
     * value for a non-nullable property with a default falls back to that default instead of
     * failing.
     */
    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
        isLenient = true
        coerceInputValues = true
    }

    @Provides
    @Singleton
    fun provideRetryInterceptor(): RetryInterceptor = RetryInterceptor(maxRetries = 2)

    @Provides
    @Singleton
    fun provideErrorMappingInterceptor(json: Json): ErrorMappingInterceptor =
        ErrorMappingInterceptor(json)

    /**
     * 创建 HttpLoggingInterceptor。
     * 日志级别为 NONE，并隐藏 Authorization、x-api-key、x-goog-api-key 头。
     */
    private fun createLoggingInterceptor(): HttpLoggingInterceptor {
        // Level NONE means nothing is logged until the level is raised. The redacted headers keep
        // credential values out of the output once it is.
        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
            redactHeader("Authorization")
            redactHeader("x-api-key")
            redactHeader("x-goog-api-key")
        }
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(
        retryInterceptor: RetryInterceptor,
        errorMappingInterceptor: ErrorMappingInterceptor
    ): OkHttpClient {
        // Application interceptors run in the order they are added, so retry is outermost and
        // wraps error mapping and logging, and each retry attempt passes through both again. The
        // 120-second read timeout limits the wait between bytes, not the whole call, because no
        // call timeout is set.
        return OkHttpClient.Builder()
            .connectTimeout(CONNECT_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(CONNECT_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(retryInterceptor)
            .addInterceptor(errorMappingInterceptor)
            .addInterceptor(createLoggingInterceptor())
            .build()
    }

    /**
     * 轻量级探测 OkHttpClient。
     * 所有超时统一为 15 秒。
     */
    @Provides
    @Named("probe")
    @Singleton
    fun provideProbeOkHttpClient(
        errorMappingInterceptor: ErrorMappingInterceptor
    ): OkHttpClient {
        // callTimeout caps the entire call at 15 seconds, including redirects and reading the
        // body. With no retry interceptor, a failure surfaces after a single pass through error
        // mapping.
        return OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(errorMappingInterceptor)
            .addInterceptor(createLoggingInterceptor())
            .build()
    }

    /**
     * DevTool 专用 OkHttpClient。
     * - 连接/写入超时 20s，读取超时 30s，整体调用超时 45s
     * - 无拦截器链
     * - retryOnConnectionFailure=false，跟随重定向
     */
    @Provides
    @Named("dev_http")
    @Singleton
    fun provideDevHttpOkHttpClient(): OkHttpClient {
        // With no interceptors, responses reach the caller without error mapping.
        // retryOnConnectionFailure(false) stops OkHttp from silently repeating a request after a
        // connection fails, and the 45-second call timeout bounds the whole exchange.
        return OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .callTimeout(45, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .followRedirects(true)
            .build()
    }

    /**
     * Relative endpoint paths resolve against this base URL, which must end with "/" for Retrofit
     * to accept it.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, json: Json): Retrofit {
        val contentType = "application/json; charset=UTF8".toMediaType()
        return Retrofit.Builder()
            .baseUrl(DEFAULT_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(json.asConverterFactory(contentType))
            .build()
    }

    @Provides
    @Singleton
    fun provideOpenAiCompatibleApi(retrofit: Retrofit): OpenAiCompatibleApi =
        retrofit.create(OpenAiCompatibleApi::class.java)
}
