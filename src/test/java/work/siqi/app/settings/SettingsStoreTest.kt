package work.siqi.app.settings

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import androidx.test.ext.junit.runners.AndroidJUnit4
import work.siqi.app.data.local.SettingsStore
import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.SystemPromptPreset
import work.siqi.app.domain.model.ThemeMode

/** Runs under Robolectric: on the plain JVM, coroutines' stack-trace recovery touches android.os.Build and breaks it for later tests. */
@RunWith(AndroidJUnit4::class)
class SettingsStoreTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun <T> withStore(file: File, block: suspend (SettingsStore, androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>) -> T): T = runBlocking {
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        try {
            val dataStore = PreferenceDataStoreFactory.create(scope = scope) { file }
            block(SettingsStore(dataStore), dataStore)
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun emptyStoreGivesDefaultsAndNumbersAreClampedOnWriteAndRead() {
        val file = File(folder.root, "settings.preferences_pb")
        withStore(file) { store, dataStore ->
            assertEquals(AppSettings(), store.settingsFlow.first())
            store.setTemperature(1.5f)
            store.setMaxTokens(100)
            assertEquals(1f to 128, dataStore.data.first().let { it[SettingsStore.KEY_TEMPERATURE] to it[SettingsStore.KEY_MAX_TOKENS] })
            store.setTemperature(-0.2f)
            store.setMaxTokens(99_999)
            assertEquals(0f to 32768, store.settingsFlow.first().let { it.temperature to it.maxTokens })
            // Values written outside the setters are clamped when read; unknown names fall back.
            dataStore.edit {
                it[SettingsStore.KEY_TEMPERATURE] = 7f
                it[SettingsStore.KEY_MAX_TOKENS] = 1
                it[SettingsStore.KEY_THEME_MODE] = "sepia"
                it[SettingsStore.KEY_SYSTEM_PROMPT_PRESET] = "nonsense"
            }
            val read = store.settingsFlow.first()
            assertEquals(listOf(1f, 128, ThemeMode.SYSTEM, SystemPromptPreset.DEFAULT), listOf(read.temperature, read.maxTokens, read.themeMode, read.systemPromptPreset))
        }
    }

    @Test
    fun customPromptResolvesTrimmedAndBlankFallsBackToDefault() {
        val custom = AppSettings(systemPromptPreset = SystemPromptPreset.CUSTOM, customSystemPrompt = "  只答要点 ")
        assertEquals("只答要点", custom.resolvedSystemPrompt())
        assertEquals(SystemPromptPreset.DEFAULT.defaultPrompt, custom.copy(customSystemPrompt = "  ").resolvedSystemPrompt())
    }
}
