/*
 * Drives a provider-management screen: it exposes one uiState flow and forwards user actions to
 * ManageProviderUseCase. Each action runs in viewModelScope and reports its outcome through the
 * caller's callback rather than through state. Five private flows track in-progress tests and
 * refreshes, the last test results, per-provider refresh errors and a missing-key notice. They are
 * folded into auxiliaryState and then joined with the use case's provider list to form uiState.
 * Only the test and refresh actions write the in-progress sets; saving, refreshing and switching
 * to the mock model also touch the notice.
 */
package work.siqi.app.ui.providers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ConnectionTestResult
import work.siqi.app.domain.model.ProviderType
import work.siqi.app.domain.usecase.ManageProviderUseCase
import work.siqi.app.domain.usecase.RefreshModelsResult

@HiltViewModel
class ProvidersViewModel @Inject constructor(
    private val manageProviderUseCase: ManageProviderUseCase
) : ViewModel() {

    /**
     * Ids of providers whose connection test is running; testConnection uses it to ignore a repeat
     * request for the same provider.
     */
    private val testingIds = MutableStateFlow<Set<String>>(emptySet())
    private val refreshingIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Latest test result per provider id; a new test replaces the old entry and nothing here ever
     * removes one.
     */
    private val testResults = MutableStateFlow<Map<String, ConnectionTestResult>>(emptyMap())
    /**
     * Id of the single provider whose last refresh found no API key, or null; a later missing-key
     * refresh for another provider replaces it.
     */
    private val missingKeyNotice = MutableStateFlow<String?>(null)
    /**
     * Message of the last failed refresh per provider id, removed when that provider's next
     * refresh starts.
     */
    private val refreshErrors = MutableStateFlow<Map<String, String>>(emptyMap())

    /**
     * Preset providers are ensured in the background; the init block does not wait for this, so
     * uiState may first emit a list without them.
     */
    init {
        viewModelScope.launch {
            manageProviderUseCase.ensurePresetProviders()
        }
    }

    /**
     * combine emits only after all five flows have a value, which they do at once because each
     * starts with an initial value; groups keeps its default here and is filled in by uiState.
     */
    private val auxiliaryState = combine(
        testingIds,
        refreshingIds,
        testResults,
        missingKeyNotice,
        refreshErrors
    ) { testing, refreshing, results, missingNotice, refreshErrorMap ->
        ProvidersUiState(
            isLoading = false,
            testingProviderIds = testing,
            refreshingProviderIds = refreshing,
            testResults = results,
            missingKeyNoticeProviderId = missingNotice,
            refreshErrorByProvider = refreshErrorMap
        )
    }

    /**
     * Until both the provider flow and auxiliaryState have emitted, collectors see isLoading =
     * true. WhileSubscribed(5000) keeps the upstream running for 5 seconds after the last
     * collector leaves, so a quick resubscribe reuses the same sharing without the loading value
     * reappearing.
     */
    val uiState: StateFlow<ProvidersUiState> = combine(
        manageProviderUseCase.observeProvidersWithModels(),
        auxiliaryState
    ) { providers, aux ->
        aux.copy(
            isLoading = false,
            groups = providers
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = ProvidersUiState(isLoading = true)
    )

    /**
     * 保存（新增或更新）供应商。
     */
    fun saveProvider(
        id: String?,
        name: String,
        type: ProviderType,
        baseUrl: String,
        newPlainApiKey: String?,
        clearApiKey: Boolean,
        enabled: Boolean,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            val result = manageProviderUseCase.saveProvider(
                id = id,
                name = name,
                type = type,
                baseUrl = baseUrl,
                newPlainApiKey = newPlainApiKey,
                clearApiKey = clearApiKey,
                enabled = enabled
            )
            // Loading is not expected from a finished suspend call and is ignored, so neither
            // callback fires for it.
            when (result) {
                is AppResult.Success -> {
                    // The order of the branches matters: a simulated provider gets the simulated
                    // suffix even if hasApiKey is true.
                    val suffix = when {
                        result.data.isSimulated -> "（模拟供应商，无需 Key）"
                        result.data.hasApiKey -> "（API Key 已通过 Keystore AES/GCM 加密保存）"
                        else -> "（未配置 API Key，配置后可联网调用）"
                    }
                    // A successful save clears any missing-key notice, whichever provider it
                    // belonged to.
                    missingKeyNotice.update { null }
                    onSuccess("已保存供应商「${result.data.name}」$suffix")
                }
                is AppResult.Error -> onError(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    /**
     * 启用/禁用供应商。
     */
    fun setProviderEnabled(
        providerId: String,
        enabled: Boolean,
        onFeedback: (String) -> Unit
    ) {
        viewModelScope.launch {
            when (val result = manageProviderUseCase.setProviderEnabled(providerId, enabled)) {
                is AppResult.Success -> onFeedback(if (enabled) "已启用该供应商" else "已禁用该供应商")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    /**
     * 删除供应商及其关联模型。
     */
    fun deleteProvider(
        providerId: String,
        onFeedback: (String) -> Unit
    ) {
        viewModelScope.launch {
            when (val result = manageProviderUseCase.deleteProvider(providerId)) {
                is AppResult.Success -> onFeedback("已删除供应商及其关联模型")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    /**
     * 将指定模型设为默认。
     */
    fun setDefaultModel(
        modelDbId: String,
        modelDisplayName: String,
        onFeedback: (String) -> Unit
    ) {
        viewModelScope.launch {
            when (val result = manageProviderUseCase.setDefaultModel(modelDbId)) {
                is AppResult.Success -> onFeedback("已将「$modelDisplayName」设为默认模型")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    /**
     * 为供应商手动添加自定义模型。
     */
    fun addCustomModel(
        providerId: String,
        modelId: String,
        displayName: String,
        contextWindow: Int,
        supportsStreaming: Boolean,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            when (val result = manageProviderUseCase.addCustomModel(
                providerId = providerId,
                modelId = modelId,
                displayName = displayName,
                contextWindow = contextWindow,
                supportsStreaming = supportsStreaming
            )) {
                is AppResult.Success -> onSuccess("已添加模型「${result.data.displayName}」")
                is AppResult.Error -> onError(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun testConnection(providerId: String, onFeedback: (String) -> Unit) {
        // The check runs before launching, so a second call for an id already in testingIds
        // returns without any feedback.
        if (providerId in testingIds.value) return
        viewModelScope.launch {
            testingIds.update { it + providerId }
            try {
                val result = manageProviderUseCase.testConnection(providerId)
                testResults.update { it + (providerId to result) }
                onFeedback(result.message)
            } finally {
                testingIds.update { it - providerId }
            }
        }
    }

    /**
     * 刷新供应商的模型列表；未配置 API Key 时记录提示并告知用户。
     */
    fun refreshModels(providerId: String, onFeedback: (String) -> Unit) {
        // A refresh already running for this id makes the call a silent no-op.
        if (providerId in refreshingIds.value) return
        viewModelScope.launch {
            refreshingIds.update { it + providerId }
            // The old error is dropped as the retry starts, so the state never shows a stale
            // failure next to a running refresh.
            refreshErrors.update { it - providerId }
            try {
                when (val result = manageProviderUseCase.refreshModels(providerId)) {
                    is AppResult.Success -> {
                        when (val data = result.data) {
                            is RefreshModelsResult.Synced -> {
                                // A sync clears the notice whichever provider set it; the message
                                // adds a local-mock tag when the data is simulated and reports the
                                // model count.
                                missingKeyNotice.update { null }
                                val simulatedTag = if (data.isSimulated) "（本地模拟）" else ""
                                onFeedback("模型列表刷新成功$simulatedTag，当前共 ${data.models.size} 个模型")
                            }
                            is RefreshModelsResult.MissingApiKey -> {
                                // MissingApiKey is a successful call, so no entry goes into
                                // refreshErrors; the prompt appears only through the notice and
                                // the feedback text.
                                missingKeyNotice.update { providerId }
                                onFeedback("「${data.providerName}」未配置 API Key，可先填写 Key 或点击「用模拟模型测试」")
                            }
                        }
                    }
                    is AppResult.Error -> {
                        // Only AppResult.Error records a per-provider error, and the same message
                        // goes to the callback with a prefix.
                        refreshErrors.update { it + (providerId to result.error.message) }
                        onFeedback("刷新模型失败：${result.error.message}")
                    }
                    AppResult.Loading -> Unit
                }
            } finally {
                // Runs on every path, including exceptions, and removes the id so the provider can
                // be refreshed again.
                refreshingIds.update { it - providerId }
            }
        }
    }

    /**
     * 将默认模型切换为本地模拟模型，便于无 Key 时体验流式对话。
     */
    fun switchToLocalMockForTest(
        onSwitched: () -> Unit,
        onFeedback: (String) -> Unit
    ) {
        viewModelScope.launch {
            when (val result = manageProviderUseCase.selectLocalMockAsDefault()) {
                is AppResult.Success -> {
                    missingKeyNotice.update { null }
                    onFeedback("已切换默认模型为「本地模拟助手（演示）」，可直接体验流式对话")
                    // onSwitched runs only on success and after the feedback, so the caller can
                    // react, for example by navigating, once the message is sent.
                    onSwitched()
                }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    /**
     * 轮换 Keystore 密钥并重新加密所有供应商的 API Key。
     */
    fun rotateKeys(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // result.data is the number of provider keys re-encrypted and is put straight into the
            // success message.
            when (val result = manageProviderUseCase.rotateApiKeyEncryption()) {
                is AppResult.Success -> onFeedback("Keystore AES/GCM 密钥轮换完成，已重新加密 ${result.data} 条供应商密钥")
                is AppResult.Error -> onFeedback("密钥轮换失败：${result.error.message}")
                AppResult.Loading -> Unit
            }
        }
    }
}
