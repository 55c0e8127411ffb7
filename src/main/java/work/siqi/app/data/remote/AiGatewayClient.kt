/*
 * Defines the operations used against an AI provider, each taking the ProviderConfig and the API
 * key as separate arguments. Connection checks, model listing and summaries are suspend calls that
 * return one result each. Chat is a non-suspending function that returns a Flow of SseEvent values
 * for the caller to collect.
 */
package work.siqi.app.data.remote

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.ConnectionTestResult
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProviderConfig

interface AiGatewayClient {
    suspend fun testConnection(
        provider: ProviderConfig,
        apiKey: String,
    ): ConnectionTestResult

    suspend fun fetchModels(
        provider: ProviderConfig,
        apiKey: String,
    ): AppResult<List<ModelInfo>>

    /**
     * The stream flag is passed through as given, and temperature and maxTokens have no defaults
     * here, so every caller must supply them.
     */
    fun streamChat(
        provider: ProviderConfig,
        apiKey: String,
        modelId: String,
        messages: List<ChatCompletionMessageDto>,
        temperature: Double,
        maxTokens: Int,
        stream: Boolean,
    ): Flow<SseEvent>

    // Falls back to a plain chat stream; implementations with tool support override this.
    fun streamChatWithTools(
        provider: ProviderConfig,
        apiKey: String,
        modelId: String,
        messages: List<ChatCompletionMessageDto>,
        temperature: Double,
        maxTokens: Int,
        stream: Boolean,
        tools: List<ChatToolDefinitionDto> = emptyList(),
    ): Flow<SseEvent> = streamChat(provider, apiKey, modelId, messages, temperature, maxTokens, stream)

    suspend fun generateSummary(
        provider: ProviderConfig,
        apiKey: String,
        modelId: String,
        messagesToSummarize: List<ChatMessage>,
    ): AppResult<String>
}
