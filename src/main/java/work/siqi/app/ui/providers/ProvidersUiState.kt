package work.siqi.app.ui.providers

import work.siqi.app.domain.model.ConnectionTestResult
import work.siqi.app.domain.model.ProviderWithModels

/**
 * 服务商页 UI 状态。
 */
data class ProvidersUiState(
    val isLoading: Boolean = true,
    val groups: List<ProviderWithModels> = emptyList(),
    val testingProviderIds: Set<String> = emptySet(),
    val refreshingProviderIds: Set<String> = emptySet(),
    val testResults: Map<String, ConnectionTestResult> = emptyMap(),
    val missingKeyNoticeProviderId: String? = null,
    val refreshErrorByProvider: Map<String, String> = emptyMap(),
)
