/*
 * Outcome of refreshing a provider's models: synced models with a simulation flag, or a missing
 * API key.
 */
package work.siqi.app.domain.usecase

import work.siqi.app.domain.model.ModelInfo

sealed interface RefreshModelsResult {
    data class Synced(
        val models: List<ModelInfo>,
        val isSimulated: Boolean
    ) : RefreshModelsResult

    data class MissingApiKey(
        val providerName: String
    ) : RefreshModelsResult
}
