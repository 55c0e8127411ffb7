package work.siqi.app.domain.model

/**
 * Provider 与其下模型的组合。
 */
data class ProviderWithModels(
    val provider: ProviderConfig,
    val models: List<ModelInfo>
)
