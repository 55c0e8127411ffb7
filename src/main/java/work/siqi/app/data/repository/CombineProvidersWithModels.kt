/*
 * Pairs each provider with its models by providerId and keeps the provider list's order.
 */
package work.siqi.app.data.repository

import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderWithModels

internal fun combineProvidersWithModels(
    providers: List<ProviderConfig>,
    models: List<ModelInfo>,
): List<ProviderWithModels> {
    // Grouping once avoids rescanning the models for each provider. A provider with no models gets
    // an empty list, and models whose providerId matches no provider are dropped.
    val modelsByProvider = models.groupBy { it.providerId }
    return providers.map { provider ->
        ProviderWithModels(
            provider = provider,
            models = modelsByProvider[provider.id].orEmpty(),
        )
    }
}
