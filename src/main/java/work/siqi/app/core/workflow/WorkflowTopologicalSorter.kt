/*
 * Converts workflow graphs to and from JSON, orders their nodes for execution, and collects every
 * node reachable from a given one. sort rejects blank or repeated ids, then builds indegrees and
 * adjacency from the edges, stopping at the first dangling edge or self-loop, before running
 * Kahn's algorithm. The downstream search builds its own adjacency from the edges and validates
 * nothing.
 */
package work.siqi.app.core.workflow

import kotlinx.serialization.json.Json

/**
 * 工作流图序列化与拓扑排序引擎。
 *
 *  - [encodeGraph] / [decodeGraph]：[WorkflowGraph] ↔ JSON；decode 失败返回空图而非崩溃；
 *  - [sort]：**Kahn 算法** + 稳定 FIFO（入度为 0 的节点按 nodes 列表顺序出队），同输入恒得同输出；
 *    环检测、悬空端点、重复 ID、自环均以 [TopologicalSortResult] 返回；
 *  - [collectDownstreamSubgraph]：从一个起点沿出边做 BFS 收集下游闭包（含起点）。
 */
object WorkflowTopologicalSorter {

    /**
     * Unknown keys are ignored and default values are written, so encodeGraph emits every field.
     */
    private val graphJson = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        isLenient = true
    }

    fun encodeGraph(graph: WorkflowGraph): String =
        graphJson.encodeToString(WorkflowGraph.serializer(), graph)

    /** 解析失败 / 空字符串返回空 [WorkflowGraph]，不抛异常。 */
    fun decodeGraph(rawJson: String): WorkflowGraph {
        if (rawJson.isBlank()) return WorkflowGraph()
        // Any decode exception also yields an empty graph, so malformed input looks the same as a
        // graph with no nodes.
        return runCatching {
            graphJson.decodeFromString(WorkflowGraph.serializer(), rawJson)
        }.getOrDefault(WorkflowGraph())
    }

    fun sort(graph: WorkflowGraph): TopologicalSortResult {
        val nodes = graph.nodes
        if (nodes.isEmpty()) return TopologicalSortResult.Ordered(emptyList())

        // A blank or repeated id ends validation before any edge is examined.
        val byId = LinkedHashMap<String, WorkflowNode>()
        for (n in nodes) {
            if (n.id.isBlank()) return TopologicalSortResult.InvalidGraph("存在空 ID 节点")
            if (n.id in byId) return TopologicalSortResult.InvalidGraph("存在重复节点 ID：${n.id}")
            byId[n.id] = n
        }

        val indegree = LinkedHashMap<String, Int>()
        val outgoing = LinkedHashMap<String, MutableList<String>>()
        for (n in nodes) {
            indegree[n.id] = 0
            outgoing[n.id] = mutableListOf()
        }
        for (e in graph.edges) {
            if (e.fromNodeId !in byId) {
                return TopologicalSortResult.InvalidGraph("连线起点节点不存在：${e.fromNodeId}")
            }
            if (e.toNodeId !in byId) {
                return TopologicalSortResult.InvalidGraph("连线终点节点不存在：${e.toNodeId}")
            }
            if (e.fromNodeId == e.toNodeId) {
                // 自环等价于环
                return TopologicalSortResult.CycleDetected(listOf(e.fromNodeId), "检测到自环节点：${e.fromNodeId}")
            }
            // Parallel edges each add one to the indegree and are each subtracted once later, so
            // duplicates stay balanced.
            outgoing.getValue(e.fromNodeId).add(e.toNodeId)
            indegree[e.toNodeId] = indegree.getValue(e.toNodeId) + 1
        }

        // 稳定 Kahn：入度 0 的节点按 nodes 列表顺序入队（ArrayDeque + 顺序扫描保证确定性）
        val queue = ArrayDeque<String>()
        // Example: nodes [A, B, C] with edges A→C and B→C start the queue as A, B; C enters only
        // after both are dequeued, giving A, B, C.
        for (n in nodes) if (indegree.getValue(n.id) == 0) queue.addLast(n.id)

        val ordered = ArrayList<WorkflowNode>(nodes.size)
        while (queue.isNotEmpty()) {
            val id = queue.removeFirst()
            ordered.add(byId.getValue(id))
            for (next in outgoing.getValue(id)) {
                val newDeg = indegree.getValue(next) - 1
                indegree[next] = newDeg
                if (newDeg == 0) queue.addLast(next)
            }
        }

        // Nodes that never reach indegree zero are cycle members or nodes downstream of one, so
        // the reported list can be larger than the cycle itself.
        if (ordered.size != nodes.size) {
            // 剩下入度 > 0 的节点即为环（及其下游）涉及节点
            val cycleNodes = indegree.filterValues { it > 0 }.keys.toList()
            return TopologicalSortResult.CycleDetected(
                cycleNodes,
                "工作流存在循环依赖，无法拓扑执行（涉及节点：${cycleNodes.joinToString(", ")}）",
            )
        }
        return TopologicalSortResult.Ordered(ordered)
    }

    /**
     * 从 [startNodeId] 沿出边做 BFS，返回包含起点在内的下游闭包 ID 集合。
     * 起点不存在时仍返回仅含该 ID 的集合（调用方应先校验存在性）。
     */
    fun collectDownstreamSubgraph(graph: WorkflowGraph, startNodeId: String): Set<String> {
        val outgoing = LinkedHashMap<String, MutableList<String>>()
        for (e in graph.edges) {
            outgoing.getOrPut(e.fromNodeId) { mutableListOf() }.add(e.toNodeId)
        }
        val visited = LinkedHashSet<String>()
        val queue = ArrayDeque<String>()
        queue.add(startNodeId)
        // The start is marked visited up front, so an edge leading back to it, or any cycle, never
        // re-enqueues it; edge endpoints are not checked against the node list.
        visited.add(startNodeId)
        while (queue.isNotEmpty()) {
            val id = queue.removeFirst()
            for (next in outgoing[id] ?: emptyList()) {
                if (visited.add(next)) queue.add(next)
            }
        }
        return visited
    }
}
