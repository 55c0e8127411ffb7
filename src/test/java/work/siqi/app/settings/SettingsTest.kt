package work.siqi.app.settings

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.SemanticsMatcher
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity
import work.siqi.app.ai.click
import work.siqi.app.ai.waitFor
import work.siqi.app.MainViewModel
import work.siqi.app.data.local.SettingsStore
import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.SystemPromptPreset
import work.siqi.app.domain.model.ThemeMode
import work.siqi.stubs.AndroidKeyStoreStub
import work.siqi.stubs.LlmStubServer

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class SettingsTest {

    init {
        AndroidKeyStoreStub.install()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun openSettingsAndScrollTo(text: String) {
        compose.onNode(hasScrollAction() and SemanticsMatcher.keyIsDefined(SemanticsActions.ScrollToIndex))
            .performScrollToNode(hasText(text))
    }

    @Test
    fun settingsAreStoredSurviveRestartAndReachThemeAndNextChatRequest() {
        LlmStubServer("sk-stub", listOf("stub-model")).use { stub ->
            seedStubProvider(context, stub.baseUrl, "sk-stub")
            // A fresh DataStore over a copy of the file reads what the next start of the app reads.
            val expected = AppSettings(
                themeMode = ThemeMode.DARK, streamResponseEnabled = false, autoCompressContext = false,
                compactDensity = false, temperature = 0.3f, maxTokens = 4096,
                systemPromptPreset = SystemPromptPreset.CUSTOM, customSystemPrompt = "只用一句话回答", enterToSend = true,
            )
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.onNodeWithContentDescription("设置").performClick()
                compose.waitFor { compose.onAllNodes(hasText("温度（Temperature）")).fetchSemanticsNodes().isNotEmpty() }
                compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
                    .performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
                compose.onNodeWithText("1024").performClick()
                compose.waitFor { compose.onAllNodesWithText("最大输出长度（maxTokens：1024）").fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText("自定义 maxTokens").performTextReplacement("4096")
                compose.onNodeWithText("应用").performClick()
                compose.onNodeWithText(SystemPromptPreset.CUSTOM.displayName).performClick()
                compose.waitFor { compose.onAllNodesWithText("自定义系统提示词").fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText("自定义系统提示词").performTextInput("只用一句话回答")
                openSettingsAndScrollTo("保存自定义提示词")
                compose.onNodeWithText("保存自定义提示词").performClick()
                compose.waitFor { readStoredSettings().customSystemPrompt == "只用一句话回答" }
                openSettingsAndScrollTo(ThemeMode.DARK.displayName)
                compose.onNodeWithText(ThemeMode.DARK.displayName).performClick()
                openSettingsAndScrollTo("紧凑专业信息密度")
                listOf("启用 SSE 流式输出", "超 80% 阈值自动压缩长上下文", "按 Enter 键直接发送消息", "紧凑专业信息密度")
                    .forEach { compose.onNodeWithText(it).click() }
                compose.waitFor { readStoredSettings() == expected }
            }


            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                scenario.onActivity { assertEquals(ThemeMode.DARK, ViewModelProvider(it)[MainViewModel::class.java].themeMode.value) }
                compose.onNodeWithContentDescription("新建会话").performClick()
                compose.waitFor { compose.onAllNodesWithText("输入消息，Enter 发送").fetchSemanticsNodes().isNotEmpty() }
                compose.onNode(hasSetTextAction()).performTextInput("你好")
                compose.onNodeWithContentDescription("发送").performClick()
                compose.waitFor { stub.chatRequests.isNotEmpty() }
                val request = stub.chatRequests.last()
                assertEquals(0.3f, request["temperature"]!!.jsonPrimitive.float, 0.001f)
                assertEquals(4096, request["max_tokens"]!!.jsonPrimitive.int)
                assertEquals(false, request["stream"]?.jsonPrimitive?.boolean ?: false)
                val system = request["messages"]!!.jsonArray.first().jsonObject
                assertEquals("system" to "只用一句话回答", system["role"]!!.jsonPrimitive.content to system["content"]!!.jsonPrimitive.content)
            }
        }
    }

    private fun readStoredSettings(): AppSettings = runBlocking {
        val copy = File(context.cacheDir, "restart-${System.nanoTime()}.preferences_pb")
        File(context.filesDir, "datastore/${SettingsStore.DATASTORE_NAME}.preferences_pb").copyTo(copy)
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        try {
            SettingsStore(PreferenceDataStoreFactory.create(scope = scope) { copy }).settingsFlow.first()
        } finally {
            scope.cancel()
            copy.delete()
        }
    }
}
