/*
 * Holds the state for the workflow list and its visual DAG editor. The list comes from the
 * repository's workflow stream, and the open editor lives in a private flow; the two are combined
 * into one UI state. Editor actions change only that in-memory state until the save action encodes
 * the graph into stepsJson and upserts it. Opening the editor decodes stepsJson back into a graph.
 * A run feeds the current graph to the engine, records its progress into the editor state and then
 * stamps the last run time.
 */
package work.siqi.app.ui.workflow

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import work.siqi.app.core.AppResult
import work.siqi.app.core.workflow.PresetWorkflowCatalog
import work.siqi.app.core.workflow.TopologicalSortResult
import work.siqi.app.core.workflow.WorkflowEdge
import work.siqi.app.core.workflow.WorkflowEngine
import work.siqi.app.core.workflow.WorkflowGraph
import work.siqi.app.core.workflow.WorkflowNode
import work.siqi.app.core.workflow.WorkflowNodeType
import work.siqi.app.core.workflow.WorkflowTopologicalSorter
import work.siqi.app.domain.model.WorkflowDefinition
import work.siqi.app.domain.repository.WorkflowRepository

/** 工作流自动化 ViewModel：仓库接入预置模板播种、DAG 拖拽编辑、连线与真实执行 */
@HiltViewModel
class WorkflowViewModel @Inject constructor(
    private val workflowRepository: WorkflowRepository,
    private val workflowEngine: WorkflowEngine,
) : ViewModel() {

    /**
     * Null means no editor is open. Every editing method returns early or keeps null when this is
     * null, so none of them can open an editor.
     */
    private val editorState = MutableStateFlow<WorkflowEditorState?>(null)

    /**
     * Every list emission and every editor change produces a new UI state. If the upstream stream
     * fails, catch emits a single state carrying only the error message, and the flow stops there.
     * Sharing keeps the upstream alive for 5000 ms after the last subscriber leaves, so a short
     * gap between subscribers does not restart it.
     */
    val uiState: StateFlow<WorkflowUiState> = workflowRepository.observeWorkflows()
        .combine(editorState) { list, editor ->
            WorkflowUiState(
                isLoading = false,
                workflows = list,
                editor = editor,
            )
        }
        .catch { e ->
            emit(
                WorkflowUiState(
                    isLoading = false,
                    errorMessage = e.message ?: "工作流读取失败",
                ),
            )
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = WorkflowUiState(isLoading = true),
        )

    init {
        // Seeding starts when the ViewModel is created, before any screen collects uiState.
        ensurePresetsSeeded()
    }

    private fun ensurePresetsSeeded() {
        viewModelScope.launch {
            // Presets are written only into an empty repository, so workflows the user already has
            // are never overwritten at startup.
            if (workflowRepository.workflowCount() != 0) return@launch
            PresetWorkflowCatalog.buildPresets().forEach { preset ->
                workflowRepository.upsertWorkflow(preset)
            }
        }
    }

    fun restorePresetWorkflows(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Unlike seeding, this upserts every preset whatever the current count.
            PresetWorkflowCatalog.buildPresets().forEach { preset ->
                workflowRepository.upsertWorkflow(preset)
            }
            onFeedback("已恢复 3 套预置工作流（每日简报 / 文件整理助手 / 剪贴板转笔记）")
        }
    }

    fun createNewWorkflow(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // The number comes from the list size in the latest UI state. For example, two
            // existing workflows give "#3". While uiState is still loading, the list is whatever
            // the initial state holds.
            val name = "自定义工作流 #${(uiState.value.workflows.size) + 1}"
            // Each new workflow starts as a trigger node wired by one edge to an output node. This
            // gives the topological sorter a valid two-node DAG from the start.
            val trigger = WorkflowNode(
                id = "n_trig",
                type = WorkflowNodeType.TRIGGER,
                title = "手动触发",
                x = 24f,
                y = 30f,
                config = mapOf("payload" to "自定义工作流启动"),
            )
            val output = WorkflowNode(
                id = "n_out",
                type = WorkflowNodeType.OUTPUT,
                title = "保存输出笔记",
                x = 24f,
                y = 180f,
                config = mapOf("outputMode" to "note", "noteTitle" to name),
            )
            val graph = WorkflowGraph(
                nodes = listOf(trigger, output),
                edges = listOf(WorkflowEdge(id = "e1", fromNodeId = "n_trig", toNodeId = "n_out")),
            )
            val definition = WorkflowDefinition(
                id = UUID.randomUUID().toString(),
                name = name,
                description = "支持在可视化画布中拖拽节点、绘制连线并按拓扑序执行",
                triggerType = "手动触发",
                stepsJson = WorkflowTopologicalSorter.encodeGraph(graph),
                isEnabled = true,
                lastRunAt = null,
                updatedAt = System.currentTimeMillis(),
            )
            // The editor opens only after the upsert succeeds. This way the graph being edited
            // always belongs to a stored workflow.
            when (val result = workflowRepository.upsertWorkflow(definition)) {
                is AppResult.Success -> {
                    openEditor(definition)
                    onFeedback("已新建工作流并进入可视化编辑器")
                }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun toggleWorkflow(id: String, enabled: Boolean, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = workflowRepository.setWorkflowEnabled(id, enabled)) {
                is AppResult.Success -> onFeedback(if (enabled) "已启用工作流" else "已停用工作流")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun deleteWorkflow(id: String, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // An open editor for this workflow is closed before the delete call, whether or not
            // the delete then succeeds.
            if (editorState.value?.workflow?.id == id) {
                editorState.value = null
            }
            when (val result = workflowRepository.deleteWorkflow(id)) {
                is AppResult.Success -> onFeedback("已删除工作流")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun openEditor(workflow: WorkflowDefinition) {
        val graph = WorkflowTopologicalSorter.decodeGraph(workflow.stepsJson)
        editorState.value = WorkflowEditorState(workflow = workflow, graph = graph)
    }

    fun closeEditor() {
        editorState.value = null
    }

    /** 拖拽节点更新坐标 */
    fun moveNode(nodeId: String, deltaX: Float, deltaY: Float) {
        // update retries the lambda if another write lands at the same moment. The copy is
        // therefore built from the latest state. A missing editor stays null.
        editorState.update { current ->
            current ?: return@update null
            val updated = current.graph.nodes.map { node ->
                if (node.id == nodeId) {
                    node.copy(
                        x = (node.x + deltaX).coerceIn(8f, 680f),
                        y = (node.y + deltaY).coerceIn(8f, 920f),
                    )
                } else {
                    node
                }
            }
            current.copy(graph = current.graph.copy(nodes = updated))
        }
    }

    /** 连线模式：选择起点再选择终点完成连线 */
    fun toggleConnectMode(onFeedback: (String) -> Unit) {
        editorState.update { current ->
            current ?: return@update null
            // Switching mode either way clears any half-chosen source node, so a new connection
            // always starts fresh.
            val next = !current.isConnectMode
            onFeedback(if (next) "连线模式已开启：依次点击起点节点与终点节点完成连线" else "已退出连线模式")
            current.copy(isConnectMode = next, connectSourceNodeId = null)
        }
    }

    fun onNodeClicked(node: WorkflowNode, onFeedback: (String) -> Unit) {
        val current = editorState.value ?: return
        // Outside connect mode a click only selects the node.
        if (!current.isConnectMode) {
            editorState.value = current.copy(selectedNodeId = node.id)
            return
        }
        val source = current.connectSourceNodeId
        // The first click in connect mode records the source node and waits for a second click on
        // the target.
        if (source == null) {
            editorState.value = current.copy(connectSourceNodeId = node.id, selectedNodeId = node.id)
            onFeedback("已选择起点「${node.title}」，请点击目标节点完成连线")
            return
        }
        // A second click on the same node cancels the selection and adds no self-loop.
        if (source == node.id) {
            editorState.value = current.copy(connectSourceNodeId = null)
            onFeedback("禁止节点自连线，已取消起点选择")
            return
        }
        val exists = current.graph.edges.any { it.fromNodeId == source && it.toNodeId == node.id }
        // Picking a pair that already has an edge in this direction removes that edge, so clicking
        // twice toggles a connection.
        if (exists) {
            val filtered = current.graph.edges.filterNot { it.fromNodeId == source && it.toNodeId == node.id }
            editorState.value = current.copy(
                graph = current.graph.copy(edges = filtered),
                connectSourceNodeId = null,
            )
            onFeedback("已移除重复连线")
            return
        }
        val newEdge = WorkflowEdge(
            id = "e_${UUID.randomUUID().toString().take(6)}",
            fromNodeId = source,
            toNodeId = node.id,
        )
        val newGraph = current.graph.copy(edges = current.graph.edges + newEdge)
        // The new edge is kept only if the sorter can still order the graph. For example, with A→B
        // present, adding B→A gives CycleDetected. The old graph then stays as it was and only the
        // source choice is cleared.
        when (val sortResult = WorkflowTopologicalSorter.sort(newGraph)) {
            is TopologicalSortResult.Ordered -> {
                editorState.value = current.copy(
                    graph = newGraph,
                    connectSourceNodeId = null,
                    selectedNodeId = node.id,
                )
                onFeedback("已添加连线至「${node.title}」（DAG 无环校验通过）")
            }
            is TopologicalSortResult.CycleDetected -> {
                editorState.value = current.copy(connectSourceNodeId = null)
                onFeedback("连线被拒绝：${sortResult.message}")
            }
            is TopologicalSortResult.InvalidGraph -> {
                editorState.value = current.copy(connectSourceNodeId = null)
                onFeedback(sortResult.message)
            }
        }
    }

    fun addNode(type: WorkflowNodeType, onFeedback: (String) -> Unit) {
        val current = editorState.value ?: return
        // The index is shown in the title and counts nodes after the add. For example, 3 existing
        // nodes give "#4".
        val index = current.graph.nodes.size + 1
        // The when covers every node type, so each new node starts with the config keys the engine
        // reads for that type. "{{prev}}" in the prompt is left for the engine to fill in.
        val defaultConfig = when (type) {
            WorkflowNodeType.TRIGGER -> mapOf("mode" to "手动触发", "payload" to "工作流输入数据")
            WorkflowNodeType.AI_CHAT -> mapOf("prompt" to "请分析以下内容并给出中文摘要：\n{{prev}}")
            WorkflowNodeType.TOOL_CALL -> mapOf("toolName" to "calculator", "argumentsJson" to "{\"expression\":\"64*8\"}")
            WorkflowNodeType.CONDITION -> mapOf("operator" to "not_empty", "expected" to "")
            WorkflowNodeType.OUTPUT -> mapOf("outputMode" to "note", "noteTitle" to "${current.workflow.name} 结果")
        }
        val node = WorkflowNode(
            id = "n_${UUID.randomUUID().toString().take(6)}",
            type = type,
            title = "${type.displayName} #$index",
            x = 24f + (current.graph.nodes.size % 2) * 140f,
            y = 30f + (current.graph.nodes.size * 105f).coerceAtMost(720f),
            config = defaultConfig,
        )
        editorState.value = current.copy(
            graph = current.graph.copy(nodes = current.graph.nodes + node),
            selectedNodeId = node.id,
        )
        onFeedback("已添加「${node.title}」节点，可拖拽排版或连线")
    }

    fun openNodeEditDialog(node: WorkflowNode) {
        editorState.update { it?.copy(editingNode = node) }
    }

    fun dismissNodeEditDialog() {
        editorState.update { it?.copy(editingNode = null) }
    }

    fun saveEditedNode(updated: WorkflowNode, onFeedback: (String) -> Unit) {
        editorState.update { current ->
            current ?: return@update null
            // The node is matched by id and replaced with the edited copy. This changes only the
            // in-memory graph and closes the dialog.
            val nodes = current.graph.nodes.map { if (it.id == updated.id) updated else it }
            current.copy(graph = current.graph.copy(nodes = nodes), editingNode = null)
        }
        onFeedback("已更新节点「${updated.title}」配置（请点击右上角保存写入 Room）")
    }

    fun deleteSelectedNode(onFeedback: (String) -> Unit) {
        val current = editorState.value ?: return
        val selected = current.selectedNodeId ?: return
        // Edges touching the removed node are dropped too, so no edge points at a missing node.
        val nodes = current.graph.nodes.filterNot { it.id == selected }
        val edges = current.graph.edges.filterNot { it.fromNodeId == selected || it.toNodeId == selected }
        editorState.value = current.copy(
            graph = WorkflowGraph(nodes = nodes, edges = edges),
            selectedNodeId = null,
            connectSourceNodeId = if (current.connectSourceNodeId == selected) null else current.connectSourceNodeId,
            editingNode = null,
        )
        onFeedback("已移除选中节点及其关联连线")
    }

    fun saveEditorWorkflow(onFeedback: (String) -> Unit) {
        // The graph is read when the method is called. Edits made while the upsert is in progress
        // are not part of this save.
        val current = editorState.value ?: return
        viewModelScope.launch {
            val encoded = WorkflowTopologicalSorter.encodeGraph(current.graph)
            val updated = current.workflow.copy(
                stepsJson = encoded,
                updatedAt = System.currentTimeMillis(),
            )
            when (val result = workflowRepository.upsertWorkflow(updated)) {
                is AppResult.Success -> {
                    // On success only the workflow field is replaced. Graph edits made since the
                    // snapshot stay in the editor.
                    editorState.update { it?.copy(workflow = updated) }
                    onFeedback("已保存工作流「${updated.name}」至 Room 数据库")
                }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun runCurrentWorkflow(retryFailedOnly: Boolean = false, onFeedback: (String) -> Unit) {
        val current = editorState.value ?: return
        // A second run is ignored while one is in progress.
        if (current.isRunning) return
        // A retry happens only if the previous run left a failed node. Otherwise the whole graph
        // runs from the start.
        val retryFromNodeId = if (retryFailedOnly) current.failedNodeId else null
        viewModelScope.launch {
            // The failed marker is cleared and a status message is set before the engine starts,
            // so the UI shows the run has begun.
            editorState.update { it?.copy(isRunning = true, failedNodeId = null, lastRunSummary = if (retryFromNodeId != null) "正在重试失败节点及下游…" else "正在按拓扑序执行工作流…") }
            // The graph is the one captured when the method was called. Earlier node results are
            // passed only on a retry, together with the failed node the retry starts from.
            val summary = workflowEngine.executeGraph(
                workflowName = current.workflow.name,
                graph = current.graph,
                previousRecords = if (retryFromNodeId != null) current.nodeRuns else emptyMap(),
                retryFromNodeId = retryFromNodeId,
                onNodeUpdate = { runs ->
                    editorState.update { if (it == null || it.workflow.id != current.workflow.id) it else it.copy(nodeRuns = runs) }
                },
            )
            // The last run time is stamped after every run, whether it succeeded or failed.
            workflowRepository.updateLastRun(current.workflow.id, System.currentTimeMillis())
            // The final summary replaces the progress results. It also records which node failed,
            // which a later retry starts from.
            editorState.update {
                if (it == null || it.workflow.id != current.workflow.id) it else it.copy(
                    isRunning = false,
                    nodeRuns = summary.nodeResults,
                    failedNodeId = summary.failedNodeId,
                    lastRunSummary = summary.message,
                )
            }
            onFeedback(summary.message)
        }
    }
}
