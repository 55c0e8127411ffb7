package work.siqi.app.workflow

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.core.DefaultDispatcherProvider
import work.siqi.app.core.toolcalling.ToolCallingEngine
import work.siqi.app.core.workflow.WorkflowEdge
import work.siqi.app.core.workflow.WorkflowEngine
import work.siqi.app.core.workflow.WorkflowGraph
import work.siqi.app.core.workflow.WorkflowNode
import work.siqi.app.core.workflow.WorkflowNodeRunRecord
import work.siqi.app.core.workflow.WorkflowNodeRunStatus
import work.siqi.app.core.workflow.WorkflowNodeRunStatus.FAILED
import work.siqi.app.core.workflow.WorkflowNodeRunStatus.PENDING
import work.siqi.app.core.workflow.WorkflowNodeRunStatus.SKIPPED
import work.siqi.app.core.workflow.WorkflowNodeRunStatus.SUCCEEDED
import work.siqi.app.core.workflow.WorkflowNodeType
import work.siqi.app.data.remote.AiGatewayClient
import work.siqi.app.data.repository.RoomClipboardHistoryRepository
import work.siqi.app.data.repository.RoomQuickNoteRepository
import work.siqi.app.data.repository.RoomToolExecutionLogRepository
import work.siqi.app.di.DatabaseModule
import work.siqi.app.domain.repository.ProviderRepository

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class WorkflowRunStatusTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = DatabaseModule.provideAppDatabase(context)
    private val dispatchers = DefaultDispatcherProvider()
    private val notes = RoomQuickNoteRepository(db.quickNoteDao(), dispatchers)

    // These graphs hold no AI node, so the model client and provider store are never reached.
    private inline fun <reified T> unreachable(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> error("unexpected ${m.name}") } as T

    private val engine = WorkflowEngine(
        context,
        unreachable<AiGatewayClient>(),
        unreachable<ProviderRepository>(),
        ToolCallingEngine(context, OkHttpClient(), notes, RoomToolExecutionLogRepository(db.toolExecutionLogDao(), dispatchers), dispatchers),
        RoomClipboardHistoryRepository(db.clipboardHistoryDao(), dispatchers),
        notes,
        dispatchers,
    )

    @After
    fun close() = db.close()

    private fun node(id: String, type: WorkflowNodeType, vararg config: Pair<String, String>) =
        WorkflowNode(id, type, id, config = config.toMap())

    private val echo = arrayOf("toolName" to "shell_echo", "argumentsJson" to """{"text": "{{prev}}"}""")

    private fun run(graph: WorkflowGraph, previous: Map<String, WorkflowNodeRunRecord> = emptyMap(), retryFrom: String? = null) =
        runBlocking {
            val running = mutableListOf<String>()
            val summary = engine.executeGraph("测试流", graph, previous, retryFrom) { runs ->
                runs.filterValues { it.status == WorkflowNodeRunStatus.RUNNING }.keys.forEach { running += it }
            }
            summary to running
        }

    @Test
    fun runsInTopologicalOrderSkipsUnmatchedBranchesAndRetriesFromTheFailedNode() {
        val branching = WorkflowGraph(
            nodes = listOf(
                node("no", WorkflowNodeType.TOOL_CALL, *echo),
                node("yes", WorkflowNodeType.TOOL_CALL, *echo),
                node("check", WorkflowNodeType.CONDITION, "operator" to "contains", "expected" to "hello"),
                node("start", WorkflowNodeType.TRIGGER, "payload" to "hello"),
            ),
            edges = listOf(
                WorkflowEdge("e1", "start", "check"),
                WorkflowEdge("e2", "check", "yes", label = "true"),
                WorkflowEdge("e3", "check", "no", label = "false"),
            ),
        )
        val (done, order) = run(branching)
        assertTrue(done.succeeded)
        assertEquals(listOf("start", "check", "yes"), order)
        assertEquals(mapOf("no" to SKIPPED, "yes" to SUCCEEDED, "check" to SUCCEEDED, "start" to SUCCEEDED), done.nodeResults.mapValues { it.value.status })

        // A failing node stops the run and leaves what follows pending.
        val failing = WorkflowGraph(
            nodes = listOf(
                node("start", WorkflowNodeType.TRIGGER, "payload" to "hello"),
                node("check", WorkflowNodeType.CONDITION, "operator" to "force_fail"),
                node("echo", WorkflowNodeType.TOOL_CALL, *echo),
            ),
            edges = listOf(WorkflowEdge("e1", "start", "check"), WorkflowEdge("e2", "check", "echo")),
        )
        val (failed, _) = run(failing)
        assertFalse(failed.succeeded)
        assertEquals("check", failed.failedNodeId)
        assertEquals(listOf(SUCCEEDED, FAILED, PENDING), listOf("start", "check", "echo").map { failed.nodeResults.getValue(it).status })

        // Retrying from the failed node keeps the succeeded upstream output and reruns the rest.
        val fixed = failing.copy(nodes = failing.nodes.map { if (it.id == "check") it.copy(config = mapOf("operator" to "not_empty")) else it })
        val earlier = failed.nodeResults + ("start" to failed.nodeResults.getValue("start").copy(output = "earlier"))
        val (retried, rerun) = run(fixed, earlier, retryFrom = "check")
        assertTrue(retried.succeeded)
        assertEquals(listOf("check", "echo"), rerun)
        assertEquals("earlier", retried.nodeResults.getValue("start").output)
        assertTrue(retried.nodeResults.getValue("echo").output.contains("上游数据：earlier"))

        // A cycle is refused before any node runs.
        val (cyclic, none) = run(failing.copy(edges = failing.edges + WorkflowEdge("e3", "echo", "start")))
        assertFalse(cyclic.succeeded)
        assertTrue(none.isEmpty())
        assertTrue(cyclic.message.startsWith("工作流存在循环依赖"))
    }

    @Test
    fun retryBelowAConditionKeepsItsBranchAndAJoinReadsOnlyTheTakenBranch() {
        val graph = WorkflowGraph(
            nodes = listOf(
                node("start", WorkflowNodeType.TRIGGER, "payload" to "hello"),
                node("check", WorkflowNodeType.CONDITION, "operator" to "contains", "expected" to "hello"),
                node("yes", WorkflowNodeType.TOOL_CALL, *echo),
                node("no", WorkflowNodeType.TOOL_CALL, *echo),
                node("join", WorkflowNodeType.TOOL_CALL, *echo),
            ),
            edges = listOf(
                WorkflowEdge("e1", "start", "check"),
                WorkflowEdge("e2", "check", "yes", label = "true"),
                WorkflowEdge("e3", "check", "no", label = "false"),
                WorkflowEdge("e4", "yes", "join"),
                WorkflowEdge("e5", "no", "join"),
            ),
        )
        val (first, _) = run(graph)
        assertEquals(SKIPPED, first.nodeResults.getValue("no").status)
        assertFalse(first.nodeResults.getValue("join").output.contains("已跳过"))

        val (retried, rerun) = run(graph, first.nodeResults, retryFrom = "yes")
        assertTrue(retried.succeeded)
        assertEquals(SKIPPED, retried.nodeResults.getValue("no").status)
        assertFalse("no" in rerun)
    }
}
