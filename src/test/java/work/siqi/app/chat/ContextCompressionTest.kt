package work.siqi.app.chat

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.core.AppResult
import work.siqi.app.core.DefaultDispatcherProvider
import work.siqi.app.core.security.AndroidKeystoreKeyProvider
import work.siqi.app.core.security.KeystoreHelper
import work.siqi.app.data.remote.OkHttpAiGatewayClient
import work.siqi.app.data.remote.SseStreamParser
import work.siqi.app.data.repository.RoomChatRepository
import work.siqi.app.data.repository.RoomProviderRepository
import work.siqi.app.di.DatabaseModule
import work.siqi.app.di.NetworkModule
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.CompressionStrategy
import work.siqi.app.domain.model.MessageRole
import work.siqi.app.domain.model.MessageStatus
import work.siqi.app.domain.model.ProviderType
import work.siqi.app.domain.usecase.DefaultCompressContextUseCase
import work.siqi.stubs.AndroidKeyStoreStub
import work.siqi.stubs.LlmStubServer

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class ContextCompressionTest {

    @Test
    fun olderMessagesBecomeOneSummaryWithABackupThatRestoresAndARemoteFailureFallsBackToLocalRules() = runBlocking {
        AndroidKeyStoreStub.install()
        val db = DatabaseModule.provideAppDatabase(ApplicationProvider.getApplicationContext<Context>())
        val json = NetworkModule.provideJson()
        val dispatchers = DefaultDispatcherProvider()
        val chats = RoomChatRepository(
            DatabaseModule.provideSessionDao(db), DatabaseModule.provideChatMessageDao(db),
            DatabaseModule.provideCompressedBackupDao(db), json, dispatchers,
        )
        val providers = RoomProviderRepository(
            DatabaseModule.provideProviderDao(db), DatabaseModule.provideModelDao(db),
            KeystoreHelper(AndroidKeystoreKeyProvider()), dispatchers,
        )
        val errors = NetworkModule.provideErrorMappingInterceptor(json)
        val gateway = OkHttpAiGatewayClient(
            NetworkModule.provideOkHttpClient(NetworkModule.provideRetryInterceptor(), errors),
            NetworkModule.provideProbeOkHttpClient(errors), SseStreamParser(json), json, dispatchers,
        )
        val compress = DefaultCompressContextUseCase(chats, providers, gateway)

        LlmStubServer("sk-right", listOf("m")).use { stub ->
            suspend fun sessionWithEightMessages(key: String): String {
                val provider = (providers.saveProvider(null, "Stub $key", ProviderType.OPENAI_COMPATIBLE, stub.baseUrl, key, false, true, null) as AppResult.Success).data
                val session = (chats.createSession("长会话", provider.id, "gpt-4o-mini") as AppResult.Success).data
                (1..8).forEach { i ->
                    val role = if (i % 2 == 1) MessageRole.USER else MessageRole.ASSISTANT
                    chats.appendMessage(ChatMessage("${session.id}-$i", session.id, role, "第 $i 条消息", 4, i * 1_000L, MessageStatus.SENT))
                }
                return session.id
            }

            val remote = sessionWithEightMessages("sk-right")
            val summary = (compress(remote, 6) as AppResult.Success).data
            assertEquals(CompressionStrategy.LLM_SUMMARY, summary.strategy)
            val compressed = chats.getMessages(remote)
            assertEquals(7, compressed.size)
            assertTrue(compressed[0].isCompressedSummary && compressed[0].content.startsWith("【AI 摘要压缩】（已归档 2 条历史消息"))
            assertEquals((3..8).map { "第 $it 条消息" }, compressed.drop(1).map { it.content })
            assertEquals(2, (chats.restoreCompressionBackup(summary.backupId!!) as AppResult.Success).data)
            assertEquals((1..8).map { "第 $it 条消息" }, chats.getMessages(remote).map { it.content })

            val local = sessionWithEightMessages("sk-wrong")
            val fallback = (compress(local, 6) as AppResult.Success).data
            assertEquals(CompressionStrategy.LOCAL_RULE, fallback.strategy)
            assertTrue(fallback.fallbackNote!!.startsWith("远端摘要失败（Key 无效"))
            assertTrue(chats.getMessages(local)[0].content.contains("- 用户：第 1 条消息"))
        }
        db.close()
    }
}
