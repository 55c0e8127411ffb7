package work.siqi.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import work.siqi.app.core.AppResult
import work.siqi.app.core.DefaultDispatcherProvider
import work.siqi.app.data.repository.RoomChatRepository
import work.siqi.app.di.DatabaseModule
import work.siqi.app.di.NetworkModule
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.MessageRole
import work.siqi.app.domain.model.MessageStatus

@RunWith(AndroidJUnit4::class)
class RoomChatRepositoryTest {

    @Test
    fun savesSessionWithTwoMessagesAndReadsThemBackInOrder() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val db = DatabaseModule.provideAppDatabase(context)
        val repository = RoomChatRepository(
            DatabaseModule.provideSessionDao(db),
            DatabaseModule.provideChatMessageDao(db),
            DatabaseModule.provideCompressedBackupDao(db),
            NetworkModule.provideJson(),
            DefaultDispatcherProvider(),
        )
        val created = repository.createSession("新会话", "provider-1", "model-1", "", "", "")
        val session = (created as AppResult.Success).data

        val question = ChatMessage(session.id + "-1", session.id, MessageRole.USER, "你好", 2, 1_000L, MessageStatus.SENT)
        val answer = ChatMessage(session.id + "-2", session.id, MessageRole.ASSISTANT, "你好！", 3, 2_000L, MessageStatus.SENT)
        assertTrue(repository.appendMessage(answer) is AppResult.Success)
        assertTrue(repository.appendMessage(question) is AppResult.Success)

        val messages = repository.getMessages(session.id)
        assertEquals(listOf("你好", "你好！"), messages.map { it.content })
        assertEquals(listOf(MessageRole.USER, MessageRole.ASSISTANT), messages.map { it.role })
        assertEquals(session.id, repository.getSession(session.id)?.id)
        db.close()
    }
}
