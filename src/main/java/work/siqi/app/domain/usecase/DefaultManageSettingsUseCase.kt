/*
 * Exposes app settings to the domain layer: reads go through a single Flow taken from the settings
 * repository when the use case is built, and every update passes straight to the matching
 * repository setter.
 */
package work.siqi.app.domain.usecase

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.SystemPromptPreset
import work.siqi.app.domain.model.ThemeMode
import work.siqi.app.domain.repository.SettingsRepository

/**
 * 带缓存的 Settings 用例实现
 */
class DefaultManageSettingsUseCase @Inject constructor(
    private val settingsRepository: SettingsRepository
) : ManageSettingsUseCase {

    // 缓存 Flow 引用，避免重复创建
    private val cachedSettingsFlow = settingsRepository.settingsFlow
    
    /**
     * Every call returns the same Flow instance, obtained once at construction, so the repository
     * is not asked again; whether collectors share one upstream collection depends on that Flow
     * itself.
     */
    override fun getSettingsFlow(): Flow<AppSettings> = cachedSettingsFlow

    /**
     * Updates never touch cachedSettingsFlow; new values reach collectors only if the repository's
     * Flow emits them after its setter writes.
     */
    override suspend fun updateThemeMode(mode: ThemeMode) =
        settingsRepository.setThemeMode(mode)

    override suspend fun updateStreamResponse(enabled: Boolean) =
        settingsRepository.setStreamResponseEnabled(enabled)

    override suspend fun updateAutoCompressContext(enabled: Boolean) =
        settingsRepository.setAutoCompressContext(enabled)

    override suspend fun updateCompactDensity(enabled: Boolean) =
        settingsRepository.setCompactDensity(enabled)

    override suspend fun updateTemperature(temperature: Float) =
        settingsRepository.setTemperature(temperature)

    override suspend fun updateMaxTokens(maxTokens: Int) =
        settingsRepository.setMaxTokens(maxTokens)
    
    override suspend fun updateSystemPromptPreset(preset: SystemPromptPreset) =
        settingsRepository.setSystemPromptPreset(preset)
    
    override suspend fun updateCustomSystemPrompt(prompt: String) =
        settingsRepository.setCustomSystemPrompt(prompt)

    override suspend fun updateEnterToSend(enabled: Boolean) =
        settingsRepository.setEnterToSend(enabled)

    override suspend fun updateAutoExecuteToolCalls(enabled: Boolean) =
        settingsRepository.setAutoExecuteToolCalls(enabled)
    
    override suspend fun updateEnableToolCallingInChat(enabled: Boolean) =
        settingsRepository.setEnableToolCallingInChat(enabled)
}
