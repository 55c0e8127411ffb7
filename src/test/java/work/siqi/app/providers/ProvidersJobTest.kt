package work.siqi.app.providers

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import work.siqi.app.ai.click
import work.siqi.app.ai.waitFor
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import work.siqi.app.MainActivity
import work.siqi.app.ai.KeyStoreRule
import work.siqi.app.ai.clickBelow
import work.siqi.app.ai.inCard
import work.siqi.app.ai.queryDb
import work.siqi.app.ai.scrollTo
import work.siqi.app.ai.waitForText
import work.siqi.stubs.LlmStubServer

@RunWith(AndroidJUnit4::class)
class ProvidersJobTest {

    @get:Rule(order = 0)
    val keyStore = KeyStoreRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun openProviders() {
        compose.waitForText("管理供应商")
        compose.onNodeWithText("管理供应商").click()
        // Home's shortcut carries the screen's title too: wait for the loaded provider list.
        compose.waitForText("个供应商 · 启用并配置 Key", substring = true)
    }

    /** Scrolls to the provider's card, presses an action in it and waits for [expect] in that card. */
    private fun pressInCard(name: String, action: String, expect: String) {
        compose.scrollTo(name)
        compose.clickBelow(name, action)
        // The card above can show the same result already.
        compose.waitFor { compose.onAllNodes(hasText(expect, substring = true) and inCard(name)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun openAiCompatibleProviderIsSavedEncryptedTestedRefreshedAndTakesACustomModel() {
        LlmStubServer("sk-stub-openai", listOf("stub-alpha", "stub-beta")).use { stub ->
            openProviders()
            compose.onNodeWithContentDescription("添加供应商").click()
            compose.onNodeWithText("供应商名称").performTextInput("Stub OpenAI")
            compose.onNodeWithText("API Key").performTextInput("sk-stub-openai")
            compose.onNodeWithText("Base URL").performTextReplacement("")
            compose.onNodeWithText("保存").click()
            compose.waitForText("请填写接口 Base URL")
            compose.onNodeWithText("Base URL").performTextReplacement("http://127.0.0.1:70000/v1")
            compose.onNodeWithText("保存").click()
            compose.waitForText("Base URL 端口号无效")
            compose.onNodeWithText("Base URL").performTextReplacement(stub.baseUrl)
            compose.onNodeWithText("保存").click()
            compose.waitForText("已保存供应商「Stub OpenAI」", substring = true)

            val stored = queryDb("SELECT encryptedApiKey, baseUrl FROM providers WHERE name = ?", "Stub OpenAI").single()
            assertFalse(stored[0].isNullOrBlank())
            assertFalse(stored[0]!!.contains("sk-stub-openai"))
            assertEquals(stub.baseUrl, stored[1])

            pressInCard("Stub OpenAI", "测试连接", "发现 2 个可用模型")
            pressInCard("Stub OpenAI", "刷新模型", "STUB-BETA")
            compose.clickBelow("Stub OpenAI", "添加模型")
            compose.waitForText("为「Stub OpenAI」添加模型")
            compose.onNodeWithText("模型 ID").performTextInput("my-custom-model")
            compose.onNodeWithText("添加").click()
            compose.waitFor {
                queryDb("SELECT m.modelId FROM models m JOIN providers p ON p.id = m.providerId WHERE p.name = ?", "Stub OpenAI")
                    .map { it[0] }.containsAll(listOf("stub-alpha", "stub-beta", "my-custom-model"))
            }
        }
    }

    @Test
    fun anthropicAndGeminiPresetsTestAndRefreshAgainstTheStub() {
        LlmStubServer("sk-stub-other", listOf("claude-stub", "gemini-stub")).use { stub ->
            openProviders()
            for (name in listOf("Anthropic", "Google Gemini")) {
                compose.scrollTo(name)
                compose.clickBelow(name, "编辑供应商")
                compose.waitForText("编辑供应商")
                compose.onNodeWithText("Base URL").performTextReplacement(stub.baseUrl)
                compose.onNodeWithText("API Key").performTextInput("sk-stub-other")
                compose.onNodeWithText("保存").click()
                compose.waitForText("已保存供应商「$name」", substring = true)
                pressInCard(name, "测试连接", "发现 2 个可用模型")
                pressInCard(name, "刷新模型", "GEMINI-STUB")
                compose.waitFor {
                    queryDb("SELECT m.modelId FROM models m JOIN providers p ON p.id = m.providerId WHERE p.name = ?", name)
                        .any { it[0] == "gemini-stub" }
                }
            }
        }
    }
}
