/*
 * Immutable snapshot the settings screen renders from, with provider counts and the chosen
 * defaults.
 */
package work.siqi.app.ui.settings

import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProviderConfig

/**
 * Defaults describe the loading screen: zero counts and no default provider or model.
 */
data class SettingsUiState(
    val isLoading: Boolean = true,
    val settings: AppSettings = AppSettings(),
    val providerCount: Int = 0,
    val configuredCloudProviderCount: Int = 0,
    val defaultProvider: ProviderConfig? = null,
    val defaultModel: ModelInfo? = null
)
