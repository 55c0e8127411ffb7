/*
 * Loads the list of models for one provider and wraps the outcome in AppResult. A LOCAL_MOCK
 * provider always gets one fixed model, with no key check or network call. Any other provider
 * needs a non-blank key, after which a blocking OkHttp request fetches the list and its body is
 * parsed into ModelInfo entries. Thrown failures are mapped to AppError, but coroutine
 * cancellation is rethrown.
 */
package work.siqi.app.data.remote

import java.util.concurrent.CancellationException

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.repository.RoomProviderRepository
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType

internal suspend fun OkHttpAiGatewayClient.fetchModelsResult(
    provider: ProviderConfig,
    apiKey: String,
): AppResult<List<ModelInfo>> {
    if (provider.type == ProviderType.LOCAL_MOCK) {
        return AppResult.Success(
            listOf(
                ModelInfo(
                    id = RoomProviderRepository.modelDbId(provider.id, "siqi-local-mock"),
                    providerId = provider.id,
                    modelId = "siqi-local-mock",
                    displayName = "本地模拟助手（演示）",
                    contextWindow = 16384,
                    supportsStreaming = true,
                    isDefault = false,
                ),
            ),
        )
    }
    // A blank key fails as Unauthorized before any request is built.
    if (apiKey.isBlank()) {
        return AppResult.Error(AppError.Unauthorized("未配置 API Key，请先填写并保存后再刷新模型列表"))
    }
    return try {
        val request = buildModelsRequest(provider, apiKey)
        val response = probeOkHttpClient.newCall(request).execute()
        // The body is read and parsed whatever the HTTP status is, and use closes the response
        // afterwards.
        response.use { resp ->
            val body = resp.body?.string().orEmpty()
            AppResult.Success(parseModelsResponse(provider, body))
        }
    } catch (e: CancellationException) {
        // Rethrowing keeps cancellation from being caught below and turned into an
        // AppResult.Error.
        throw e
    } catch (e: Throwable) {
        AppResult.Error(ErrorMapper.mapThrowable(e))
    }
}
