package work.siqi.app.workflow

import org.junit.Assert.assertEquals
import org.junit.Test
import work.siqi.app.core.workflow.TopologicalSortResult
import work.siqi.app.core.workflow.WorkflowEdge
import work.siqi.app.core.workflow.WorkflowGraph
import work.siqi.app.core.workflow.WorkflowNode
import work.siqi.app.core.workflow.WorkflowNodeType
import work.siqi.app.core.workflow.WorkflowTopologicalSorter

class WorkflowTopologicalSorterTest {

    private fun graph(ids: List<String>, vararg edges: Pair<String, String>) = WorkflowGraph(
        nodes = ids.map { WorkflowNode(it, WorkflowNodeType.TOOL_CALL, it) },
        edges = edges.mapIndexed { i, (a, b) -> WorkflowEdge("e$i", a, b) },
    )

    @Test
    fun ordersByDependenciesStablyAndRefusesCyclesAndBrokenGraphs() {
        // D waits for all three roots, which keep their list order; E follows D.
        val ordered = WorkflowTopologicalSorter.sort(
            graph(listOf("E", "D", "B", "A", "C"), "D" to "E", "A" to "D", "B" to "D", "C" to "D"),
        ) as TopologicalSortResult.Ordered
        assertEquals(listOf("B", "A", "C", "D", "E"), ordered.nodes.map { it.id })

        val cycle = WorkflowTopologicalSorter.sort(
            graph(listOf("A", "B", "C", "Z"), "A" to "B", "B" to "C", "C" to "B", "C" to "Z"),
        ) as TopologicalSortResult.CycleDetected
        assertEquals(listOf("B", "C", "Z"), cycle.involvedNodeIds)
        assertEquals("工作流存在循环依赖，无法拓扑执行（涉及节点：B, C, Z）", cycle.message)

        val self = WorkflowTopologicalSorter.sort(graph(listOf("A"), "A" to "A"))
        assertEquals(TopologicalSortResult.CycleDetected(listOf("A"), "检测到自环节点：A"), self)
        assertEquals(
            TopologicalSortResult.InvalidGraph("连线终点节点不存在：X"),
            WorkflowTopologicalSorter.sort(graph(listOf("A"), "A" to "X")),
        )
        assertEquals(
            TopologicalSortResult.InvalidGraph("存在重复节点 ID：A"),
            WorkflowTopologicalSorter.sort(graph(listOf("A", "A"))),
        )
    }
}
