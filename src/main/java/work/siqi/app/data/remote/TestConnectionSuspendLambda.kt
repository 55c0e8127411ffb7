/*
 * Runs a one-shot connection probe for a provider and always turns the outcome into a
 * ConnectionTestResult instead of throwing, except on cancellation. Mock providers and blank keys
 * return early without any network call. Otherwise it builds the models request, runs it
 * synchronously on the probe client, and measures latency from just before the request is built.
 */
package work.siqi.app.data.remote

import java.util.concurrent.CancellationException
import work.siqi.app.core.ApiHttpException
import work.siqi.app.domain.model.ConnectionTestResult
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType

/**
 * Body of the connection test that [OkHttpAiGatewayClient] runs off the main thread.
 * Probes the provider's models endpoint and reports the latency and the number of models found.
 */
internal fun OkHttpAiGatewayClient.runConnectionTest(
    provider: ProviderConfig,
    apiKey: String,
): ConnectionTestResult {
    // Mock providers report success with a fixed 1 ms latency and a model count of 1.
    if (provider.type == ProviderType.LOCAL_MOCK) {
        return ConnectionTestResult(
            provider.id,
            true,
            1L,
            "连接成功（模拟模式 · 无需联网调用真实模型）",
            true,
            1,
        )
    }
    // isBlank also catches whitespace-only keys, and latency stays 0 because nothing was sent.
    if (apiKey.isBlank()) {
        return ConnectionTestResult(
            provider.id,
            false,
            0L,
            "未配置 API Key，请先编辑该供应商并输入 Key",
        )
    }

    val startedAt = System.currentTimeMillis()
    return try {
        val request = buildModelsRequest(provider, apiKey)
        probeOkHttpClient.newCall(request).execute().use { response ->
            val latency = (System.currentTimeMillis() - startedAt).coerceAtLeast(1L)
            // The body can be read only once, and a null body is passed to the parser as an empty
            // string.
            val body = response.body?.string()
            // A reachable endpoint counts as success even if the model list can't be parsed
            val models = runCatching { parseModelsResponse(provider, body ?: "") }
                .getOrDefault(emptyList())
            // The response status is not inspected here, so any response that arrives is reported
            // as a success, with a wording that depends on whether models were found.
            ConnectionTestResult(
                provider.id,
                true,
                latency,
                if (models.isNotEmpty()) {
                    "连接成功（延迟 ${latency}ms，发现 ${models.size} 个可用模型）"
                } else {
                    "连接成功（延迟 ${latency}ms，服务响应正常）"
                },
                false,
                models.size,
            )
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation still reaches the caller, since otherwise the Throwable branch
        // below would swallow it.
        throw e
    } catch (e: ApiHttpException) {
        // Failed attempts also report at least 1 ms, so an immediate failure measured at 0 ms
        // shows as 1.
        val latency = (System.currentTimeMillis() - startedAt).coerceAtLeast(1L)
        ConnectionTestResult(provider.id, false, latency, formatConnectionError(e))
    } catch (e: Throwable) {
        val latency = (System.currentTimeMillis() - startedAt).coerceAtLeast(1L)
        ConnectionTestResult(provider.id, false, latency, formatConnectionError(e))
    }
}
