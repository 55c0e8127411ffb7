package work.siqi.app.root

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.DefaultDispatcherProvider
import work.siqi.app.core.DefaultRootChecker
import work.siqi.app.core.root.RootToolsExecutor
import work.siqi.app.data.repository.RoomRootAuditRepository
import work.siqi.app.di.DatabaseModule
import work.siqi.app.domain.model.RootAuditStatus

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class HostsRollbackTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = DatabaseModule.provideAppDatabase(context)
    private val dispatchers = DefaultDispatcherProvider()
    private val audit = RoomRootAuditRepository(DatabaseModule.provideRootAuditLogDao(db), dispatchers)
    private val executor = RootToolsExecutor(context, DefaultRootChecker(dispatchers), audit, dispatchers)

    @After
    fun closeDb() = db.close()

    @Test
    fun failedHostsWriteIsRolledBackFromTheBackupAndAudited() = runBlocking {
        DeviceData.requireStandIn()
        val hosts = File(DeviceData.MODULE_HOSTS).apply { parentFile!!.mkdirs(); writeText("127.0.0.1 localhost\n") }

        assertTrue(executor.writeHostsWithBackupAndRollback("x", userConfirmed = false) is AppResult.Error)
        // The stand-in device's /data holds 256 KiB, so this copy fails part-way with ENOSPC.
        val result = executor.writeHostsWithBackupAndRollback("127.0.0.3 big\n".repeat(40_000), userConfirmed = true)

        val error = (result as AppResult.Error).error
        assertTrue(error is AppError.Storage && error.message.startsWith("写入失败已自动从 hosts."))
        assertEquals("127.0.0.1 localhost\n", hosts.readText())
        val logs = audit.observeLogs(10).first()
        assertEquals(listOf("Hosts 失败回滚" to RootAuditStatus.SUCCEEDED, "Hosts 编辑" to RootAuditStatus.FAILED),
            logs.map { it.category to it.status })
    }

    @Test
    fun outputLargerThanThePipeBufferIsReadWhileTheCommandRuns() = runBlocking {
        DeviceData.requireStandIn()

        val result = executor.executeShell("seq 1 100000", userConfirmed = true, timeoutMs = 5_000)

        assertEquals(100000, (result as AppResult.Success).data.stdout.lines().count { it.isNotEmpty() })
    }
}
