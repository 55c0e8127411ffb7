/*
 * Exposes the settings screen's state and actions by merging the stored settings with the provider
 * list into one `SettingsUiState` stream. Every user action launches a suspend call on a settings
 * or provider use case in `viewModelScope` and returns at once. The result of such an action is
 * never returned to the caller; the new value reaches the screen through `uiState`. Only the
 * prompt-saving and key-rotation actions report back, through an `onFeedback` callback.
 */
package work.siqi.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.SystemPromptPreset
import work.siqi.app.domain.model.ThemeMode
import work.siqi.app.domain.usecase.ManageProviderUseCase
import work.siqi.app.domain.usecase.ManageSettingsUseCase

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val manageSettingsUseCase: ManageSettingsUseCase,
    private val manageProviderUseCase: ManageProviderUseCase
) : ViewModel() {

    /**
     * Runs once per ViewModel instance and is not awaited, so `uiState` may emit before the preset
     * providers exist.
     */
    init {
        viewModelScope.launch {
            manageProviderUseCase.ensurePresetProviders()
        }
    }

    /**
     * `combine` emits only after both flows have emitted once, and until then collectors see
     * `isLoading = true`. `WhileSubscribed(5_000)` keeps the upstream alive for five seconds after
     * the last collector leaves, such as across a configuration change.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        manageSettingsUseCase.getSettingsFlow(),
        manageProviderUseCase.observeProvidersWithModels()
    ) { settings, providers ->
        val defaultProvider = providers.firstOrNull { provider -> provider.models.any { it.isDefault } }
        val defaultModel = defaultProvider?.models?.firstOrNull { it.isDefault }
        SettingsUiState(
            isLoading = false,
            settings = settings,
            providerCount = providers.size,
            configuredCloudProviderCount = providers.count { it.provider.isSimulated.not() && it.provider.hasApiKey },
            defaultProvider = defaultProvider?.provider,
            defaultModel = defaultModel
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = SettingsUiState(isLoading = true)
    )

    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch {
            manageSettingsUseCase.updateThemeMode(mode)
        }
    }

    fun setStreamResponse(enabled: Boolean) {
        viewModelScope.launch {
            manageSettingsUseCase.updateStreamResponse(enabled)
        }
    }

    fun setAutoCompressContext(enabled: Boolean) {
        viewModelScope.launch {
            manageSettingsUseCase.updateAutoCompressContext(enabled)
        }
    }

    fun setCompactDensity(enabled: Boolean) {
        viewModelScope.launch {
            manageSettingsUseCase.updateCompactDensity(enabled)
        }
    }

    fun setEnterToSend(enabled: Boolean) {
        viewModelScope.launch {
            manageSettingsUseCase.updateEnterToSend(enabled)
        }
    }

    fun setTemperature(value: Float) {
        viewModelScope.launch {
            manageSettingsUseCase.updateTemperature(value)
        }
    }

    fun setMaxTokens(maxTokens: Int) {
        viewModelScope.launch {
            manageSettingsUseCase.updateMaxTokens(maxTokens)
        }
    }

    fun setSystemPromptPreset(preset: SystemPromptPreset) {
        viewModelScope.launch {
            manageSettingsUseCase.updateSystemPromptPreset(preset)
        }
    }

    /**
     * 保存自定义系统提示词到独立字段，并自动切换到 CUSTOM 预设。
     */
    fun saveCustomSystemPrompt(prompt: String, onFeedback: (String) -> Unit) {
        // Input such as "  hi " is stored as "hi". The preset switches only after the text is
        // written, and feedback runs only after both writes.
        viewModelScope.launch {
            manageSettingsUseCase.updateCustomSystemPrompt(prompt.trim())
            manageSettingsUseCase.updateSystemPromptPreset(SystemPromptPreset.CUSTOM)
            onFeedback("已保存自定义系统提示词（发送时立即生效）")
        }
    }

    /**
     * 轮换 API Key 的 Keystore 加密密钥，并通过 onFeedback 反馈结果。
     */
    fun rotateApiKeyEncryption(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // `Success` carries the count of re-encrypted keys. `Loading` produces no feedback.
            when (val result = manageProviderUseCase.rotateApiKeyEncryption()) {
                is AppResult.Success -> onFeedback("Keystore AES/GCM 密钥轮换成功，重加密 ${result.data} 条密钥")
                is AppResult.Error -> onFeedback("密钥轮换失败：${result.error.message}")
                AppResult.Loading -> Unit
            }
        }
    }
}
