package work.siqi.app.core.workflow

/** 拓扑排序结果 */
sealed interface TopologicalSortResult {
    /** 排序成功，返回按拓扑顺序排列的节点列表 */
    data class Ordered(val nodes: List<WorkflowNode>) : TopologicalSortResult

    /** 图中存在环 */
    data class CycleDetected(val involvedNodeIds: List<String>, val message: String) : TopologicalSortResult

    /** 图结构非法 */
    data class InvalidGraph(val message: String) : TopologicalSortResult
}
