/*
 * Storage contract for model providers and their models. A provider is saved with a plain API key
 * that getDecryptedApiKey later returns in plain form, and rotateApiKeyEncryption re-encrypts the
 * keys of all providers. Models belong to a provider and arrive through syncProviderModels or
 * addCustomModel. One model can be made default by its database id, and getDefaultModel returns it
 * paired with its provider.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType
import work.siqi.app.domain.model.ProviderWithModels

interface ProviderRepository {
    fun observeProviders(): Flow<List<ProviderConfig>>
    fun observeProvidersWithModels(): Flow<List<ProviderWithModels>>
    fun observeModels(): Flow<List<ModelInfo>>
    suspend fun getProviderById(providerId: String): ProviderConfig?

    suspend fun saveProvider(
        id: String? = null,
        name: String,
        type: ProviderType,
        baseUrl: String,
        newPlainApiKey: String? = null,
        clearApiKey: Boolean = false,
        enabled: Boolean = true,
        sortOrder: Int? = null,
    ): AppResult<ProviderConfig>

    suspend fun setProviderEnabled(
        providerId: String,
        enabled: Boolean,
    ): AppResult<Unit>

    suspend fun deleteProvider(providerId: String): AppResult<Unit>

    suspend fun getModel(
        providerId: String,
        modelId: String,
    ): ModelInfo?

    suspend fun syncProviderModels(
        providerId: String,
        remoteModels: List<ModelInfo>,
    ): AppResult<List<ModelInfo>>

    /**
     * When no values are given, the custom model gets a 128000 context window and is marked as
     * supporting streaming.
     */
    suspend fun addCustomModel(
        providerId: String,
        modelId: String,
        displayName: String,
        contextWindow: Int = 128000,
        supportsStreaming: Boolean = true,
    ): AppResult<ModelInfo>

    /**
     * Takes the model's database id, unlike getModel, which looks a model up by provider id and
     * modelId.
     */
    suspend fun setDefaultModel(modelDbId: String): AppResult<Unit>
    suspend fun getDefaultModel(): Pair<ProviderConfig, ModelInfo>?
    suspend fun getModelById(modelDbId: String): ModelInfo?
    suspend fun ensurePresetProviders()
    suspend fun getDecryptedApiKey(providerId: String): String
    suspend fun selectLocalMockAsDefault(): AppResult<ModelInfo>

    /**
     * 重新加密所有 Provider 的凭据。
     *
     * @return 重新加密的 Provider 数量
     */
    suspend fun rotateApiKeyEncryption(): AppResult<Int>
}
