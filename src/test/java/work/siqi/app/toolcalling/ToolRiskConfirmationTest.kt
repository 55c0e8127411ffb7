package work.siqi.app.toolcalling

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.core.DefaultDispatcherProvider
import work.siqi.app.core.toolcalling.PendingToolCall
import work.siqi.app.core.toolcalling.ToolCallingEngine
import work.siqi.app.data.repository.RoomQuickNoteRepository
import work.siqi.app.data.repository.RoomToolExecutionLogRepository
import work.siqi.app.di.DatabaseModule
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType
import work.siqi.app.domain.model.ToolExecutionStatus

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class ToolRiskConfirmationTest {

    @Test
    fun onlyHighRiskCallsAskAndADenialRunsNothingButIsLogged() = runBlocking {
        val hits = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            hits.incrementAndGet()
            ex.sendResponseHeaders(200, 2)
            ex.responseBody.use { it.write("ok".toByteArray()) }
        }
        server.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val db = DatabaseModule.provideAppDatabase(context)
        val dispatchers = DefaultDispatcherProvider()
        val engine = ToolCallingEngine(
            context,
            OkHttpClient(),
            RoomQuickNoteRepository(db.quickNoteDao(), dispatchers),
            RoomToolExecutionLogRepository(db.toolExecutionLogDao(), dispatchers),
            dispatchers,
        )
        val calls = listOf(
            PendingToolCall("c1", "calculator", """{"expression": "1+1"}"""),
            PendingToolCall("c2", "http_get", """{"url": "http://127.0.0.1:${server.address.port}/"}"""),
        )
        val provider = ProviderConfig("p", "本地", ProviderType.LOCAL_MOCK, "", false, "", true, 0, 0L, 0L)
        try {
            val asked = mutableListOf<List<String>>()
            val denied = engine.executeToolCalls("s1", calls, "", { approvals ->
                asked += approvals.map { it.toolName }
                false
            }, provider)
            assertEquals(listOf(listOf("http_get")), asked)
            assertEquals(listOf(ToolExecutionStatus.SUCCEEDED, ToolExecutionStatus.DENIED), denied.map { it.status })
            assertEquals(0, hits.get())

            // With auto-execute off every call asks; approval runs the high-risk call.
            val approved = engine.executeToolCalls("s1", calls, "", { approvals ->
                asked += approvals.map { it.toolName }
                true
            }, provider, autoExecute = false)
            assertEquals(listOf("calculator", "http_get"), asked.last())
            assertEquals(listOf(ToolExecutionStatus.SUCCEEDED, ToolExecutionStatus.SUCCEEDED), approved.map { it.status })
            assertEquals(1, hits.get())

            val logged = db.toolExecutionLogDao().observeRecent(10).first().map { it.toolName to it.status }
            assertEquals(4, logged.size)
            assertEquals(1, logged.count { it == ("http_get" to "DENIED") })
        } finally {
            db.close()
            server.stop(0)
        }
    }
}
