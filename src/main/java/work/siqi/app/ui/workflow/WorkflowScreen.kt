/*
 * Shows the workflow list and, once the view model's state holds an editor, swaps the whole screen
 * for a canvas editor instead. Every user action is forwarded to WorkflowViewModel, mostly with
 * onShowMessage passed along so the model can report results. The screen keeps no workflow data of
 * its own. The editor draws a fixed-size scrollable board with a grid, curved edges with
 * arrowheads, and one draggable card per node. Node positions are stored in dp units and turned
 * into pixels with the current density, both for card offsets and for edge endpoints. A dialog
 * edits a node's title and one or two type-specific config entries, then hands back a copied node.
 */
package work.siqi.app.ui.workflow

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.workflow.WorkflowNode
import work.siqi.app.core.workflow.WorkflowNodeRunStatus
import work.siqi.app.core.workflow.WorkflowNodeType
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiErrorState
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiThemeTokens
import work.siqi.app.ui.theme.SiqiTopBar
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

@Composable
fun WorkflowScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    model: WorkflowViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so flow updates stop reaching this composable while the
    // lifecycle is below the started state and resume afterwards.
    val state by model.uiState.collectAsStateWithLifecycle()
    val editor = state.editor

    // A non-null editor takes over the whole screen, so the top bar, list and empty states below
    // are not composed at all while a workflow is open.
    if (editor != null) {
        WorkflowCanvasEditorScreen(
            editor = editor,
            onBack = model::closeEditor,
            onSave = { model.saveEditorWorkflow(onShowMessage) },
            onRun = { model.runCurrentWorkflow(false, onShowMessage) },
            onRunFromStart = { model.runCurrentWorkflow(true, onShowMessage) },
            onToggleConnect = { model.toggleConnectMode(onShowMessage) },
            onAddNode = { type -> model.addNode(type, onShowMessage) },
            onMoveNode = model::moveNode,
            onNodeClicked = { node -> model.onNodeClicked(node, onShowMessage) },
            onEditNode = model::openNodeEditDialog,
            onDeleteSelectedNode = { model.deleteSelectedNode(onShowMessage) },
            onDismissEdit = model::dismissNodeEditDialog,
            onSaveEditedNode = { updated -> model.saveEditedNode(updated, onShowMessage) },
        )
        // Returns early so the list UI is never drawn underneath the editor; closeEditor is the
        // only path back to it through onBack.
        return
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "可视化工作流",
            subtitle = "Compose Canvas 节点编排 · 共 ${state.workflows.size} 个流程",
            onBack = onNavigateBack,
            actions = {
                IconButton(onClick = { model.createNewWorkflow(onShowMessage) }) {
                    Icon(Icons.Default.Add, contentDescription = "新建工作流")
                }
            },
        )

        // Branch order sets priority: loading hides everything, then an error message wins over
        // both the empty state and the list, even when workflows were loaded.
        when {
            state.isLoading -> SiqiLoadingState(message = "正在加载工作流配置…")
            // Retry reloads the presets rather than re-reading saved workflows, so recovering from
            // an error goes through the same call as the empty-state action.
            state.errorMessage != null -> SiqiErrorState(
                message = state.errorMessage.orEmpty(),
                onRetry = { model.restorePresetWorkflows(onShowMessage) },
            )
            // Reached only when loading is finished and there is no error, so an empty list here
            // means there really are no workflows.
            state.workflows.isEmpty() -> SiqiEmptyState(
                title = "尚未创建自动化工作流",
                description = "支持触发器 → AI 对话 → 工具调用 → 条件分支 → 输出 5 类节点的可视化拖拽连线与拓扑执行。",
                actionLabel = "加载 3 个预置示例",
                icon = Icons.Outlined.AccountTree,
                onAction = { model.restorePresetWorkflows(onShowMessage) },
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                item { WorkflowRestoreHeader(model, onShowMessage)(this) }
                // Keyed by workflow id so rows keep their identity when the list reorders; ids
                // must be unique or LazyColumn fails on duplicate keys.
                val workflows = state.workflows
                items(
                    count = workflows.size,
                    key = ItemKeyAt({ it.id }, workflows),
                    contentType = ItemContentTypeAt(NoContentType, workflows),
                ) { index -> WorkflowItemContent(workflows, model, onShowMessage)(this, index) }
            }
        }
    }
}

@Composable
internal fun WorkflowCanvasEditorScreen(
    editor: WorkflowEditorState,
    onBack: () -> Unit,
    onSave: () -> Unit,
    onRun: () -> Unit,
    onRunFromStart: () -> Unit,
    onToggleConnect: () -> Unit,
    onAddNode: (WorkflowNodeType) -> Unit,
    onMoveNode: (String, Float, Float) -> Unit,
    onNodeClicked: (WorkflowNode) -> Unit,
    onEditNode: (WorkflowNode) -> Unit,
    onDeleteSelectedNode: () -> Unit,
    onDismissEdit: () -> Unit,
    onSaveEditedNode: (WorkflowNode) -> Unit,
) {
    val density = LocalDensity.current
    // Card size converted to pixels once per composition; the Canvas edge maths needs pixel
    // values, while the card layout below uses the dp constants directly.
    val nodeWidthPx = with(density) { NODE_WIDTH_DP.toPx() }
    val nodeHeightPx = with(density) { NODE_HEIGHT_DP.toPx() }
    val primary = MaterialTheme.colorScheme.primary
    val gridColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f)
    // Null when nothing is selected or when the selected id no longer matches any node, for
    // example after a delete, which hides the details panel below.
    val selectedNode = editor.graph.nodes.find { it.id == editor.selectedNodeId }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = editor.workflow.name,
            subtitle = "${editor.graph.nodes.size} 节点 · ${editor.graph.edges.size} 连线（拖拽节点调整布局）",
            onBack = onBack,
            actions = {
                IconButton(onClick = onSave) {
                    Icon(Icons.Default.Save, contentDescription = "保存工作流")
                }
                IconButton(onClick = onRun, enabled = !editor.isRunning) {
                    Icon(Icons.Default.PlayArrow, contentDescription = "执行工作流")
                }
            },
        )

        if (editor.isRunning) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceContainerLow)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the connect-mode flag held by the model; pairing a source and target node is
            // done through onNodeClicked, not here.
            FilterChip(
                selected = editor.isConnectMode,
                onClick = onToggleConnect,
                label = { Text(if (editor.isConnectMode) "连线中…" else "连线模式") },
                leadingIcon = { Icon(Icons.Default.Link, contentDescription = null) },
            )
            // One add chip per enum entry, so a new WorkflowNodeType automatically gets a chip
            // here, although the edit dialog's exhaustive when must also be extended.
            WorkflowNodeType.entries.forEach { type ->
                FilterChip(selected = false, onClick = { onAddNode(type) }, label = { Text("+${type.displayName}") })
            }
        }

        // The banner appears only after a run has produced a summary; a non-null failedNodeId
        // switches both background and text to the error colours.
        editor.lastRunSummary?.let { summary ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(
                        if (editor.failedNodeId != null) MaterialTheme.colorScheme.errorContainer
                        else MaterialTheme.colorScheme.secondaryContainer,
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = summary,
                    color = if (editor.failedNodeId != null) MaterialTheme.colorScheme.onErrorContainer
                    else MaterialTheme.colorScheme.onSecondaryContainer,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                )
                // Retry passes true to runCurrentWorkflow, which reruns the failed node and what
                // follows it while reusing succeeded upstream outputs; it is offered only when a
                // node failed and no run is active.
                if (editor.failedNodeId != null && !editor.isRunning) {
                    Button(
                        onClick = onRunFromStart,
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    ) { Text("从头重试") }
                }
            }
        }

        // Two nested scroll modifiers let the fixed-size board pan in both directions inside
        // whatever space the toolbar and panels leave.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .horizontalScroll(rememberScrollState()),
        ) {
            // Fixed 900 by 1060 dp board; nodes whose stored x or y places them beyond it are
            // still composed but cannot be scrolled into view.
            Box(
                modifier = Modifier
                    .width(900.dp)
                    .height(1060.dp)
                    .background(MaterialTheme.colorScheme.surfaceContainerLowest),
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    // Grid lines every 36 dp from the top-left corner; with a 900 dp width that
                    // gives lines at 0, 36 up to 864 dp, since the loop stops before reaching the
                    // edge.
                    val step = 36.dp.toPx()
                    var x = 0f
                    while (x < size.width) {
                        drawLine(gridColor, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
                        x += step
                    }
                    var y = 0f
                    while (y < size.height) {
                        drawLine(gridColor, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
                        y += step
                    }

                    // Edges run from the bottom centre of the source node to the top centre of the target node.
                    val byId = editor.graph.nodes.associateBy { it.id }
                    editor.graph.edges.forEach { edge ->
                        val from = byId[edge.fromNodeId] ?: return@forEach
                        val to = byId[edge.toNodeId] ?: return@forEach
                        // Node x and y are in dp, so they are multiplied by density; at density 2
                        // a node at (100, 50) starts at pixel (200, 100), and with a 352 px card
                        // width and 152 px height the edge leaves from (376, 252).
                        val fromX = from.x * density.density + nodeWidthPx / 2f
                        val fromY = from.y * density.density + nodeHeightPx
                        val toX = to.x * density.density + nodeWidthPx / 2f
                        val toY = to.y * density.density
                        // Both control points sit on the vertical midpoint, so the cubic leaves
                        // the source straight down and enters the target vertically, giving an
                        // S-shape when x differs.
                        val midY = (fromY + toY) / 2f
                        val path = Path().apply {
                            moveTo(fromX, fromY)
                            cubicTo(fromX, midY, toX, midY, toX, toY)
                        }
                        drawPath(path, primary, style = Stroke(width = 3.dp.toPx()))
                        // Arrowhead follows the curve's tangent at the target end.
                        val angle = atan2((toY - midY).toDouble(), (toX - toX).toDouble())
                        val arrow = 10.dp.toPx()
                        // Each arm is drawn back from the tip at 0.55 radians either side of the
                        // tangent; with angle pi/2 and a 10 dp arm the first arm ends about 0.52
                        // arm-lengths left and 0.85 up from the tip.
                        drawLine(
                            primary,
                            Offset(toX, toY),
                            Offset(toX - cos(angle - 0.55).toFloat() * arrow, toY - sin(angle - 0.55).toFloat() * arrow),
                            strokeWidth = 2.5.dp.toPx(),
                        )
                        drawLine(
                            primary,
                            Offset(toX, toY),
                            Offset(toX - cos(angle + 0.55).toFloat() * arrow, toY - arrow * sin(angle + 0.55).toFloat()),
                            strokeWidth = 2.5.dp.toPx(),
                        )
                    }
                }

                // Nodes are composed after the Canvas, so cards are drawn over the edges that end
                // at their top and bottom borders.
                editor.graph.nodes.forEach { node ->
                    val record = editor.nodeRuns[node.id]
                    val isFailed = record?.status == WorkflowNodeRunStatus.FAILED
                    val isSelected = editor.selectedNodeId == node.id
                    val isConnectSource = editor.connectSourceNodeId == node.id
                    val semanticColors = SiqiThemeTokens.semanticColors
                    // The first matching case wins: failure beats connect source, which beats
                    // selection, which beats success; a selected node that failed shows the error
                    // border.
                    val borderColor = when {
                        isFailed -> MaterialTheme.colorScheme.error
                        isConnectSource -> MaterialTheme.colorScheme.tertiary
                        isSelected -> primary
                        record?.status == WorkflowNodeRunStatus.SUCCEEDED -> semanticColors.success
                        else -> MaterialTheme.colorScheme.outline
                    }
                    // Only failure and running change the fill; a succeeded node keeps the plain
                    // surface and is marked by its border colour instead.
                    val fillColor = when {
                        isFailed -> MaterialTheme.colorScheme.errorContainer
                        record?.status == WorkflowNodeRunStatus.RUNNING -> MaterialTheme.colorScheme.secondaryContainer
                        else -> MaterialTheme.colorScheme.surface
                    }
                    // Modifier order matters: offset positions the card, clip and background
                    // follow the rounded shape, and padding is last so it shrinks only the
                    // content, not the drag and click area.
                    Column(
                        modifier = Modifier
                            .offset {
                                // Runs in the offset lambda, so reading node position here uses
                                // the same dp-to-pixel conversion as the edge endpoints, keeping
                                // edges attached to cards.
                                IntOffset(
                                    (node.x * density.density).roundToInt(),
                                    (node.y * density.density).roundToInt(),
                                )
                            }
                            .width(NODE_WIDTH_DP)
                            .height(NODE_HEIGHT_DP)
                            .clip(RoundedCornerShape(10.dp))
                            .background(fillColor)
                            .border(
                                width = if (isFailed || isSelected || isConnectSource) 2.5.dp else 1.dp,
                                color = borderColor,
                                shape = RoundedCornerShape(10.dp),
                            )
                            .pointerInput(node.id) {
                                // pointerInput is keyed on node.id only, so the drag detector is
                                // restarted just when a different node occupies this slot.
                                detectDragGestures { change, offset ->
                                    change.consume()
                                    // Passes each drag step's pixel delta converted to dp, not an
                                    // absolute position; the model has to add these deltas to the
                                    // stored x and y.
                                    onMoveNode(node.id, offset.x / density.density, offset.y / density.density)
                                }
                            }
                            .clickable { onNodeClicked(node) }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        verticalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            SiqiStatusTag(node.type.badge)
                            // The status label is present only once this node has a run record
                            // from the current editor state.
                            record?.let {
                                Text(
                                    text = it.status.displayName,
                                    color = if (isFailed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                        Text(node.title, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // Fallback chain: the error text first, then the first 30 characters of
                        // output unless they are blank, then the node type name when there is no
                        // record or no useful output.
                        Text(
                            text = record?.error ?: record?.output?.take(30)?.ifBlank { null } ?: node.type.displayName,
                            style = MaterialTheme.typography.labelSmall,
                            color = if (isFailed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }

        // The details panel is laid out below the board inside the same Column, so it takes space
        // away from the scrollable canvas while a node is selected.
        selectedNode?.let { node ->
            val record = editor.nodeRuns[node.id]
            SiqiPanel(modifier = Modifier.padding(10.dp)) {
                Column(
                    modifier = Modifier.padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "已选：${node.title}（${node.type.displayName}）",
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.weight(1f),
                        )
                        IconButton(onClick = { onEditNode(node) }) { Icon(Icons.Default.Edit, contentDescription = "编辑节点") }
                        IconButton(onClick = onDeleteSelectedNode) { Icon(Icons.Default.Delete, contentDescription = "删除节点") }
                    }
                    // Shows the error when present, otherwise the duration and at most 180 output
                    // characters in monospace.
                    record?.let {
                        Text(
                            text = if (it.error != null) "错误：${it.error}" else "输出（${it.durationMs}ms）：${it.output.take(180)}",
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                            color = if (it.error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }

    // Composed outside the Column so the dialog overlays the whole editor; it stays open until the
    // model clears editingNode on dismiss or save.
    editor.editingNode?.let { node ->
        NodeConfigEditDialog(
            node = node,
            onDismiss = onDismissEdit,
            onSave = onSaveEditedNode,
        )
    }
}

@Composable
private fun NodeConfigEditDialog(
    node: WorkflowNode,
    onDismiss: () -> Unit,
    onSave: (WorkflowNode) -> Unit,
) {
    // Keyed on node.id, so opening the dialog for another node resets the fields, while
    // recomposition for the same node keeps unsaved edits.
    val titleState = remember(node.id) { mutableStateOf(node.title) }
    var title by titleState
    // Every node type maps to one primary config key, and the exhaustive when forces a new enum
    // entry to be handled here.
    val primaryKeyState = remember(node.id) {
        mutableStateOf(
            when (node.type) {
                WorkflowNodeType.TRIGGER -> "payload"
                WorkflowNodeType.AI_CHAT -> "prompt"
                WorkflowNodeType.TOOL_CALL -> "toolName"
                WorkflowNodeType.CONDITION -> "operator"
                WorkflowNodeType.OUTPUT -> "outputMode"
            },
        )
    }
    val primaryKey by primaryKeyState
    // A missing config entry starts as an empty field, and saving then writes an empty string
    // under the primary key.
    val primaryValueState = remember(node.id) { mutableStateOf(node.config[primaryKey].orEmpty()) }
    var primaryValue by primaryValueState
    // TRIGGER and AI_CHAT fall to the else branch, which marks them as having no second config
    // entry to edit.
    val secondaryKeyState = remember(node.id) {
        mutableStateOf(
            when (node.type) {
                WorkflowNodeType.TOOL_CALL -> "argumentsJson"
                WorkflowNodeType.CONDITION -> "expected"
                WorkflowNodeType.OUTPUT -> "noteTitle"
                else -> ""
            },
        )
    }
    val secondaryKey by secondaryKeyState
    // Read only when a second key exists; otherwise the value stays unused and is never written
    // back.
    val secondaryValueState = remember(node.id) { mutableStateOf(if (secondaryKey.isNotEmpty()) node.config[secondaryKey].orEmpty() else "") }
    var secondaryValue by secondaryValueState

    // Confirming builds a mutable copy of the config, so keys not edited here survive, then
    // overwrites the edited entries and passes node.copy to onSave without closing the dialog
    // itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            NodeConfigEditDialogButton(
                node, primaryKeyState, primaryValueState, secondaryKeyState, secondaryValueState, onSave, titleState,
            )()
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("配置节点 · ${node.type.displayName}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The save button trims the title and keeps the old one when it is blank.
                OutlinedTextField(title, { title = it }, label = { Text("节点标题") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // AI_CHAT prompts get a three-line minimum height, and every other primary field
                // starts at one line.
                OutlinedTextField(
                    primaryValue,
                    { primaryValue = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { NodeConfigEditDialogPrimaryLabel(node)() },
                    minLines = if (node.type == WorkflowNodeType.AI_CHAT) 3 else 1,
                )
                // The secondary field is labelled by node type, and tool arguments get two lines
                // for JSON.
                if (secondaryKey.isNotEmpty()) {
                    OutlinedTextField(
                        secondaryValue,
                        { secondaryValue = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { NodeConfigEditDialogSecondaryLabel(node, secondaryKeyState)() },
                        minLines = if (node.type == WorkflowNodeType.TOOL_CALL) 2 else 1,
                    )
                }
            }
        },
    )
}

/**
 * Shared by the card layout and the edge anchoring maths, so changing either size moves edge
 * endpoints with the cards.
 */
private val NODE_WIDTH_DP = 176.dp
private val NODE_HEIGHT_DP = 76.dp
