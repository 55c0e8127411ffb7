/*
 * Asks a remote chat model for a short summary of earlier chat messages and returns it as an
 * AppResult. The messages are flattened into one text excerpt and sent with a fixed system prompt
 * as a single non-streaming request on probeOkHttpClient. The reply is read with
 * extractNonStreamContent. Empty text and thrown failures become error results, except
 * cancellation, which is rethrown.
 */
package work.siqi.app.data.remote

import java.util.concurrent.CancellationException
import kotlin.io.use

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.ErrorMapper
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType

internal suspend fun OkHttpAiGatewayClient.generateSummaryBody(
    provider: ProviderConfig,
    apiKey: String,
    modelId: String,
    messagesToSummarize: List<ChatMessage>,
): AppResult<String> {
    // A mock provider or a blank key yields an Unauthorized error before any request is built, so
    // no network call is made.
    if (provider.type == ProviderType.LOCAL_MOCK || apiKey.isBlank()) {
        return AppResult.Error(AppError.Unauthorized("无可用远端模型 Key，回退本地规则摘要"))
    }

    // Each message becomes one line of role display name plus trimmed content capped at 500
    // characters, e.g. a 1,200-character message contributes only its first 500.
    val excerpt = buildString {
        messagesToSummarize.forEach { message ->
            appendLine("[${message.role.displayName}] ${message.content.trim().take(500)}")
        }
    }
    val summaryMessages = listOf(
        ChatCompletionMessageDto(
            role = "system",
            content = "你是对话上下文压缩专家。请将下方历史对话提炼为简明中文要点摘要，保留关键决策、代码上下文、约束条件与未决问题，不超过 300 字。",
        ),
        ChatCompletionMessageDto(
            role = "user",
            content = "请压缩以下历史对话记录：\n\n$excerpt",
        ),
    )

    val result = runCatching {
        val request = buildChatRequest(
            provider = provider,
            apiKey = apiKey,
            modelId = modelId,
            messages = summaryMessages,
            temperature = 0.2,
            maxTokens = 512,
            stream = false,
        )
        probeOkHttpClient.newCall(request).execute().use { response ->
            val payload = response.body?.string().orEmpty()
            val text = extractNonStreamContent(provider.type, payload).trim()
            if (text.isEmpty()) {
                // This is a non-local return out of the whole function; use still closes the
                // response first.
                return AppResult.Error(AppError.Parse("摘要模型返回内容为空"))
            }
            AppResult.Success(text)
        }
    }

    return result.getOrElse { throwable ->
        if (throwable is CancellationException) {
            throw throwable
        }
        AppResult.Error(ErrorMapper.mapThrowable(throwable))
    }
}
