/*
 * Maps a preferences DataStore onto an AppSettings value, and writes each setting back one key at
 * a time. Reads go through settingsFlow, which fills every absent key with a default and clamps
 * the numeric values, so collectors always receive a complete settings object. Each setter runs
 * its own edit on the shared store and changes a single key, after which the flow emits again with
 * the new value. The temperature and max-token ranges are enforced on both the write side and the
 * read side.
 */
package work.siqi.app.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.SystemPromptPreset
import work.siqi.app.domain.model.ThemeMode

/**
 * A single instance means every caller shares one DataStore and one settings stream.
 */
@Singleton
class SettingsStore
    @Inject
    constructor(
        private val dataStore: DataStore<Preferences>,
    ) {
        // Emits a new AppSettings each time the stored preferences change, and any key never
        // written takes the default beside it. For example, a missing stream flag reads as true
        // and a missing enter-to-send flag reads as false.
        val settingsFlow: Flow<AppSettings> =
            dataStore.data
                .catch { exception ->
                    // A failed read falls back to empty preferences, so defaults apply
                    if (exception is IOException) {
                        emit(emptyPreferences())
                    } else {
                        // Errors other than IOException reach the collector and end the flow.
                        throw exception
                    }
                }.map { prefs ->
                    AppSettings(
                        themeMode = ThemeMode.fromStorageValue(prefs[KEY_THEME_MODE]),
                        defaultProviderId = prefs[KEY_DEFAULT_PROVIDER_ID].orEmpty(),
                        streamResponseEnabled = prefs[KEY_STREAM_RESPONSE] ?: true,
                        autoCompressContext = prefs[KEY_AUTO_COMPRESS_CONTEXT] ?: true,
                        compactDensity = prefs[KEY_COMPACT_DENSITY] ?: true,
                        temperature = (prefs[KEY_TEMPERATURE] ?: DEFAULT_TEMPERATURE).coerceIn(0f, 1f),
                        maxTokens = (prefs[KEY_MAX_TOKENS] ?: DEFAULT_MAX_TOKENS).coerceIn(128, 32768),
                        systemPromptPreset =
                            SystemPromptPreset.fromStorageValue(
                                prefs[KEY_SYSTEM_PROMPT_PRESET],
                            ),
                        customSystemPrompt = prefs[KEY_CUSTOM_SYSTEM_PROMPT].orEmpty(),
                        enterToSend = prefs[KEY_ENTER_TO_SEND] ?: false,
                        autoExecuteToolCalls = prefs[KEY_AUTO_EXECUTE_TOOL_CALLS] ?: true,
                        enableToolCallingInChat = prefs[KEY_ENABLE_TOOL_CALLING_IN_CHAT] ?: true,
                    )
                }

        // Persists mode.storageValue, the same string that fromStorageValue receives when
        // settingsFlow reads it back.
        suspend fun setThemeMode(mode: ThemeMode) {
            dataStore.edit { prefs -> prefs[KEY_THEME_MODE] = mode.storageValue }
        }

        suspend fun setDefaultProviderId(providerId: String) {
            dataStore.edit { prefs -> prefs[KEY_DEFAULT_PROVIDER_ID] = providerId }
        }

        suspend fun setStreamResponseEnabled(enabled: Boolean) {
            dataStore.edit { prefs -> prefs[KEY_STREAM_RESPONSE] = enabled }
        }

        suspend fun setAutoCompressContext(enabled: Boolean) {
            dataStore.edit { prefs -> prefs[KEY_AUTO_COMPRESS_CONTEXT] = enabled }
        }

        suspend fun setCompactDensity(enabled: Boolean) {
            dataStore.edit { prefs -> prefs[KEY_COMPACT_DENSITY] = enabled }
        }

        // Clamps before storing, so 1.5 is saved as 1.0 and -0.2 as 0.0. The read side applies the
        // same 0 to 1 range.
        suspend fun setTemperature(temperature: Float) {
            dataStore.edit { prefs ->
                prefs[KEY_TEMPERATURE] = temperature.coerceIn(0f, 1f)
            }
        }

        // Clamps to 128..32768 before storing, the same range settingsFlow applies, so 100 is
        // saved as 128.
        suspend fun setMaxTokens(maxTokens: Int) {
            dataStore.edit { prefs ->
                prefs[KEY_MAX_TOKENS] = maxTokens.coerceIn(128, 32768)
            }
        }

        suspend fun setSystemPromptPreset(preset: SystemPromptPreset) {
            dataStore.edit { prefs -> prefs[KEY_SYSTEM_PROMPT_PRESET] = preset.storageValue }
        }

        // Stores the prompt as given, including an empty string, which reads back the same as an
        // unset key.
        suspend fun setCustomSystemPrompt(prompt: String) {
            dataStore.edit { prefs -> prefs[KEY_CUSTOM_SYSTEM_PROMPT] = prompt }
        }

        suspend fun setEnterToSend(enabled: Boolean) {
            dataStore.edit { prefs -> prefs[KEY_ENTER_TO_SEND] = enabled }
        }

        suspend fun setAutoExecuteToolCalls(enabled: Boolean) {
            dataStore.edit { prefs -> prefs[KEY_AUTO_EXECUTE_TOOL_CALLS] = enabled }
        }

        suspend fun setEnableToolCallingInChat(enabled: Boolean) {
            dataStore.edit { prefs -> prefs[KEY_ENABLE_TOOL_CALLING_IN_CHAT] = enabled }
        }

        companion object {
            const val DATASTORE_NAME = "siqi_settings"
            /**
             * These defaults are used only when the temperature or max-token key is absent.
             */
            const val DEFAULT_TEMPERATURE = 0.7f
            const val DEFAULT_MAX_TOKENS = 2048

            /**
             * These key names identify the stored entries. Renaming one hides earlier stored
             * values, and that setting falls back to its default.
             */
            val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
            val KEY_DEFAULT_PROVIDER_ID = stringPreferencesKey("default_provider_id")
            val KEY_STREAM_RESPONSE = booleanPreferencesKey("stream_response_enabled")
            val KEY_AUTO_COMPRESS_CONTEXT = booleanPreferencesKey("auto_compress_context")
            val KEY_COMPACT_DENSITY = booleanPreferencesKey("compact_density")
            val KEY_TEMPERATURE = floatPreferencesKey("inference_temperature")
            val KEY_MAX_TOKENS = intPreferencesKey("inference_max_tokens")
            val KEY_SYSTEM_PROMPT_PRESET = stringPreferencesKey("system_prompt_preset")
            val KEY_CUSTOM_SYSTEM_PROMPT = stringPreferencesKey("custom_system_prompt")
            val KEY_ENTER_TO_SEND = booleanPreferencesKey("enter_to_send")
            val KEY_AUTO_EXECUTE_TOOL_CALLS = booleanPreferencesKey("auto_execute_tool_calls")
            val KEY_ENABLE_TOOL_CALLING_IN_CHAT =
                booleanPreferencesKey("enable_tool_calling_in_chat")
        }
    }
