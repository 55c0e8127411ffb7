package work.siqi.app.settings

import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.security.KeyStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.BuildConfig
import work.siqi.app.MainActivity
import work.siqi.app.ai.click
import work.siqi.app.ai.waitFor
import work.siqi.app.core.security.AesGcmCrypto
import work.siqi.app.di.DatabaseModule
import work.siqi.app.files.waitGone
import work.siqi.stubs.AndroidKeyStoreStub
import work.siqi.stubs.LlmStubServer

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class KeyRotationTest {

    init {
        AndroidKeyStoreStub.install()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun rotationReEncryptsStoredKeysAndChatStillAuthenticates() {
        LlmStubServer("sk-rotate", listOf("stub-model")).use { stub ->
            seedStubProvider(context, stub.baseUrl, "sk-rotate")
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.onNodeWithContentDescription("设置").performClick()
                compose.waitFor { compose.onAllNodes(hasText("温度（Temperature）")).fetchSemanticsNodes().isNotEmpty() }
                compose.onNode(hasScrollAction()).performScrollToNode(hasText("思祈.Work 版本信息"))
                compose.onNodeWithText("v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})", substring = true).assertExists()
                compose.onNodeWithText("Android Keystore AES/GCM 密钥轮换").performClick()
                compose.waitFor {
                    compose.onAllNodesWithText("Keystore AES/GCM 密钥轮换成功，重加密 1 条密钥").fetchSemanticsNodes().isNotEmpty()
                }
                val stored = runBlocking {
                    val db = DatabaseModule.provideAppDatabase(context)
                    try { db.providerDao().getAll().single { it.name == "Stub" }.encryptedApiKey } finally { db.close() }
                }
                assertEquals(2, AesGcmCrypto.decodePayload(stored).keyVersion)
                assertFalse(KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.containsAlias("siqi_work_provider_apikey_v1"))

                compose.onNodeWithContentDescription("返回").performClick()
                // Until the pop's cross-fade ends, settings lies over home and takes a tap on home's
                // button: wait for settings to leave before tapping.
                compose.waitGone("Android Keystore AES/GCM 密钥轮换")
                compose.onNodeWithContentDescription("新建会话").performClick()
                compose.waitFor { compose.onAllNodes(hasContentDescription("发送")).fetchSemanticsNodes().isNotEmpty() }
                compose.onNode(hasSetTextAction()).performTextInput("你好")
                compose.onNodeWithContentDescription("发送").click()
                compose.waitFor {
                    compose.onAllNodes(hasText("你说：「你好」", substring = true)).fetchSemanticsNodes().isNotEmpty()
                }
            }
        }
    }
}
