/*
 * Binds one provider row by reading the shared ProvidersUiState and looking up this provider's id
 * in its sets and maps to derive its flags. Edit, delete and add-model actions only write the
 * provider into shared MutableState holders and leave the response to whoever reads them.
 * Toggling, testing, refreshing, setting a default model and switching to the mock go to the view
 * model, with onShowMessage passed along for feedback.
 */
package work.siqi.app.ui.providers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderWithModels

/**
 * The group supplies the section content, while the provider supplies the id used for every lookup
 * and is the value stored in the holders.
 */
@Composable
internal fun LazyItemScope.ProviderItemContent(
    group: ProviderWithModels,
    provider: ProviderConfig,
    viewModel: ProvidersViewModel,
    onShowMessage: (String) -> Unit,
    onOpenQuickMockChat: () -> Unit,
    state: State<ProvidersUiState>,
    editingProvider: MutableState<ProviderConfig?>,
    deletingProvider: MutableState<ProviderConfig?>,
    addModelForProvider: MutableState<ProviderConfig?>,
) {
    // Reading through the delegate ties this item to the state's changes.
    val uiState by state
    // Missing map entries give null testResult and refreshError, and isFallbackMock is true for at
    // most one provider at a time.
    ProviderGroupSection(
        group = group,
        isTesting = provider.id in uiState.testingProviderIds,
        isRefreshingModels = provider.id in uiState.refreshingProviderIds,
        testResult = uiState.testResults[provider.id],
        isFallbackMock = uiState.missingKeyNoticeProviderId == provider.id,
        refreshError = uiState.refreshErrorByProvider[provider.id],
        onToggleEnabled = { enabled ->
            viewModel.setProviderEnabled(provider.id, enabled, onShowMessage)
        },
        onEdit = { editingProvider.value = provider },
        onDeleteProvider = { deletingProvider.value = provider },
        onTestConnection = { viewModel.testConnection(provider.id, onShowMessage) },
        onRefreshModels = { viewModel.refreshModels(provider.id, onShowMessage) },
        onAddModel = { addModelForProvider.value = provider },
        onSetDefaultModel = { modelDbId, displayName ->
            viewModel.setDefaultModel(modelDbId, displayName, onShowMessage)
        },
        onSwitchToLocalMock = {
            viewModel.switchToLocalMockForTest(onOpenQuickMockChat, onShowMessage)
        },
    )
}
