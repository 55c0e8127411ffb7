/*
 * Manages AI providers and their models, mostly by forwarding each call to the provider repository
 * and adding coordination only where several collaborators must act together. Setting a default
 * model, or choosing the local mock, writes the chosen model's provider id into settings only
 * after the repository reports success. Refreshing models looks up the provider and checks for a
 * usable key unless the provider is simulated. It then fetches the remote list through the gateway
 * client and syncs it into the repository. Error or Loading from either step is returned
 * unchanged. A connection test always reaches the gateway, with an empty key standing in when the
 * provider is simulated or decryption throws.
 */
package work.siqi.app.domain.usecase

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.data.remote.AiGatewayClient
import work.siqi.app.domain.model.ConnectionTestResult
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType
import work.siqi.app.domain.model.ProviderWithModels
import work.siqi.app.domain.repository.ProviderRepository
import work.siqi.app.domain.repository.SettingsRepository

class DefaultManageProviderUseCase @Inject constructor(
    private val providerRepository: ProviderRepository,
    private val settingsRepository: SettingsRepository,
    private val aiGatewayClient: AiGatewayClient
) : ManageProviderUseCase {

    override suspend fun ensurePresetProviders() = providerRepository.ensurePresetProviders()

    override fun observeProviders(): Flow<List<ProviderConfig>> = providerRepository.observeProviders()

    override fun observeProvidersWithModels(): Flow<List<ProviderWithModels>> =
        providerRepository.observeProvidersWithModels()

    override suspend fun getDefaultModel(): Pair<ProviderConfig, ModelInfo>? =
        providerRepository.getDefaultModel()

    override suspend fun saveProvider(
        id: String?,
        name: String,
        type: ProviderType,
        baseUrl: String,
        newPlainApiKey: String?,
        clearApiKey: Boolean,
        enabled: Boolean
    ): AppResult<ProviderConfig> {
        return providerRepository.saveProvider(id, name, type, baseUrl, newPlainApiKey, clearApiKey, enabled)
    }

    override suspend fun setProviderEnabled(providerId: String, enabled: Boolean) =
        providerRepository.setProviderEnabled(providerId, enabled)

    override suspend fun deleteProvider(providerId: String) = providerRepository.deleteProvider(providerId)

    override suspend fun setDefaultModel(modelDbId: String): AppResult<Unit> {
        // The model is read before the default changes because its providerId is needed for
        // settings afterwards; an unknown id fails here with nothing written.
        val model = providerRepository.getModelById(modelDbId)
            ?: return AppResult.Error(AppError.Unknown("模型记录不存在"))
        val result = providerRepository.setDefaultModel(modelDbId)
        // Settings is updated only on Success, so a failed repository write leaves the stored
        // default provider id as it was; the repository's result is returned unchanged either way.
        if (result is AppResult.Success) {
            settingsRepository.setDefaultProviderId(model.providerId)
        }
        return result
    }

    override suspend fun addCustomModel(
        providerId: String,
        modelId: String,
        displayName: String,
        contextWindow: Int,
        supportsStreaming: Boolean
    ): AppResult<ModelInfo> =
        providerRepository.addCustomModel(providerId, modelId, displayName, contextWindow, supportsStreaming)

    override suspend fun refreshModels(providerId: String): AppResult<RefreshModelsResult> {
        val provider = providerRepository.getProviderById(providerId)
            ?: return AppResult.Error(AppError.Unknown("未找到对应供应商"))
        // A missing key comes back as a Success carrying MissingApiKey rather than an Error.
        // Simulated providers skip both key checks and use an empty key.
        if (!provider.isSimulated && !provider.hasApiKey) {
            return AppResult.Success(RefreshModelsResult.MissingApiKey(provider.name))
        }
        val apiKey = if (provider.isSimulated) "" else providerRepository.getDecryptedApiKey(providerId)
        // This second check catches a provider flagged as having a key whose decrypted value is
        // still null or blank.
        if (!provider.isSimulated && apiKey.isNullOrBlank()) {
            return AppResult.Success(RefreshModelsResult.MissingApiKey(provider.name))
        }
        // Error and Loading from the fetch return at once, so the repository sync never runs after
        // a failed fetch.
        val remoteModels = when (val fetchResult = aiGatewayClient.fetchModels(provider, apiKey)) {
            is AppResult.Success -> fetchResult.data
            is AppResult.Error -> return fetchResult
            AppResult.Loading -> return AppResult.Loading
        }
        // On success the Synced result wraps the repository's returned data together with the
        // provider's isSimulated flag.
        return when (val syncResult = providerRepository.syncProviderModels(providerId, remoteModels)) {
            is AppResult.Success -> AppResult.Success(
                RefreshModelsResult.Synced(syncResult.data, isSimulated = provider.isSimulated)
            )
            is AppResult.Error -> syncResult
            AppResult.Loading -> AppResult.Loading
        }
    }

    override suspend fun testConnection(providerId: String): ConnectionTestResult {
        val provider = providerRepository.getProviderById(providerId)
            ?: return ConnectionTestResult(providerId, false, 0L, "未找到对应的供应商记录")
        val apiKey = if (provider.isSimulated) {
            ""
        } else {
            // An exception thrown while decrypting is caught and replaced by an empty key, so the
            // gateway still runs the test instead of the exception escaping this method.
            runCatching { providerRepository.getDecryptedApiKey(providerId) }.getOrDefault("")
        }
        return aiGatewayClient.testConnection(provider, apiKey)
    }

    override suspend fun selectLocalMockAsDefault(): AppResult<ModelInfo> {
        val result = providerRepository.selectLocalMockAsDefault()
        // Same rule as setDefaultModel, except the provider id comes from the model the repository
        // returned.
        if (result is AppResult.Success) {
            settingsRepository.setDefaultProviderId(result.data.providerId)
        }
        return result
    }

    override suspend fun rotateApiKeyEncryption(): AppResult<Int> =
        providerRepository.rotateApiKeyEncryption()
}
