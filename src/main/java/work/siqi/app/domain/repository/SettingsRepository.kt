/*
 * Contract for app settings: every value is read through the single settingsFlow, and each setter
 * changes one field. There are no per-field reads.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.SystemPromptPreset
import work.siqi.app.domain.model.ThemeMode

interface SettingsRepository {
    val settingsFlow: Flow<AppSettings>

    suspend fun setThemeMode(mode: ThemeMode)

    suspend fun setDefaultProviderId(providerId: String?)

    suspend fun setSystemPromptPreset(preset: SystemPromptPreset)

    suspend fun setCustomSystemPrompt(prompt: String)

    suspend fun setTemperature(temperature: Float)

    suspend fun setMaxTokens(maxTokens: Int)

    suspend fun setEnterToSend(enabled: Boolean)

    /**
     * setAutoExecuteToolCalls and setEnableToolCallingInChat have empty default bodies. An
     * implementation that does not override them ignores the call.
     */
    suspend fun setAutoExecuteToolCalls(enabled: Boolean) {}

    suspend fun setCompactDensity(enabled: Boolean)

    suspend fun setEnableToolCallingInChat(enabled: Boolean) {}

    suspend fun setStreamResponseEnabled(enabled: Boolean)

    suspend fun setAutoCompressContext(enabled: Boolean)
}
