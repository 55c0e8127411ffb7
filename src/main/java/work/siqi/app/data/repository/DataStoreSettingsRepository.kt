/*
 * Connects the domain settings repository to the local settings store. Reads come from a single
 * shared flow, and each write makes exactly one call into the store. The setters return nothing,
 * so callers see the effect of a write only by collecting settingsFlow.
 */
package work.siqi.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.SettingsStore
import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.SystemPromptPreset
import work.siqi.app.domain.model.ThemeMode
import work.siqi.app.domain.repository.SettingsRepository

/**
 * [SettingsRepository] 的 DataStore 实现。
 *
 * `settingsFlow` 直接暴露 [SettingsStore] 的 [Flow]。写入方法简单转发。
 */
@Singleton
class DataStoreSettingsRepository @Inject constructor(
    private val settingsStore: SettingsStore
) : SettingsRepository {

    /**
     * The store's flow is captured once, at construction, so every collector shares that same
     * flow, with no mapping or defaults added here.
     */
    override val settingsFlow: Flow<AppSettings> = settingsStore.settingsFlow

    override suspend fun setThemeMode(mode: ThemeMode) {
        settingsStore.setThemeMode(mode)
    }

    override suspend fun setDefaultProviderId(providerId: String?) {
        settingsStore.setDefaultProviderId(providerId.orEmpty())
    }

    override suspend fun setStreamResponseEnabled(enabled: Boolean) {
        settingsStore.setStreamResponseEnabled(enabled)
    }

    override suspend fun setAutoCompressContext(enabled: Boolean) {
        settingsStore.setAutoCompressContext(enabled)
    }

    override suspend fun setCompactDensity(enabled: Boolean) {
        settingsStore.setCompactDensity(enabled)
    }

    /**
     * The temperature is forwarded unchanged; this layer neither clamps nor checks its range.
     */
    override suspend fun setTemperature(temperature: Float) {
        settingsStore.setTemperature(temperature)
    }

    /**
     * Zero or negative token limits pass straight through without validation.
     */
    override suspend fun setMaxTokens(maxTokens: Int) {
        settingsStore.setMaxTokens(maxTokens)
    }

    override suspend fun setSystemPromptPreset(preset: SystemPromptPreset) {
        settingsStore.setSystemPromptPreset(preset)
    }

    /**
     * An empty prompt is forwarded as-is rather than rejected.
     */
    override suspend fun setCustomSystemPrompt(prompt: String) {
        settingsStore.setCustomSystemPrompt(prompt)
    }

    override suspend fun setEnterToSend(enabled: Boolean) {
        settingsStore.setEnterToSend(enabled)
    }

    override suspend fun setAutoExecuteToolCalls(enabled: Boolean) {
        settingsStore.setAutoExecuteToolCalls(enabled)
    }

    override suspend fun setEnableToolCallingInChat(enabled: Boolean) {
        settingsStore.setEnableToolCallingInChat(enabled)
    }
}
