/*
 * Runs a workflow graph node by node in dependency order and reports every state change through a
 * callback that receives a copied snapshot. executeGraph sorts the graph and seeds the run
 * records, reusing successful upstream results on a retry. It then decides for each node whether
 * to skip it based on condition branches, joins the upstream outputs into that node's input, and
 * calls executeSingleNode. executeSingleNode dispatches on node type and writes each condition
 * result into a branch map that executeGraph reads for downstream edges. Output nodes save a quick
 * note, post a notification through postWorkflowNotification, or do both. All work runs on the IO
 * dispatcher, and the first failing node stops the run.
 */
package work.siqi.app.core.workflow

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import work.siqi.app.R
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.toolcalling.ToolCallRequest
import work.siqi.app.core.toolcalling.ToolCallingEngine
import work.siqi.app.data.remote.AiGatewayClient
import work.siqi.app.data.remote.ChatCompletionMessageDto
import work.siqi.app.data.remote.SseEvent
import work.siqi.app.domain.model.QuickNote
import work.siqi.app.domain.repository.ClipboardHistoryRepository
import work.siqi.app.domain.repository.ProviderRepository
import work.siqi.app.domain.repository.QuickNoteRepository

/**
 * Keeps no run state between calls: records and the branch map are locals of each executeGraph
 * call, so separate runs never share mutable data.
 */
@Singleton
class WorkflowEngine @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val aiGatewayClient: AiGatewayClient,
    private val providerRepository: ProviderRepository,
    private val toolCallingEngine: ToolCallingEngine,
    private val clipboardHistoryRepository: ClipboardHistoryRepository,
    private val quickNoteRepository: QuickNoteRepository,
    private val dispatchers: DispatcherProvider,
) {
    /**
     * 按拓扑顺序执行 [graph] 有向无环图。
     *
     * 执行语义：
     * - 节点按 [WorkflowTopologicalSorter.sort] 的顺序逐个推进；
     * - 节点输入 = 所有上游节点非空 output 以空行拼接；
     * - 条件节点的分支结果（true/false）写入 conditionBranches，其下游边的
     *   [WorkflowEdge.label] 非空时须与分支结果一致，下游节点才会触发；
     * - 节点异常时记录 FAILED 并中止整图；
     * - 支持从 [retryFromNodeId] 起重跑：上游已 SUCCEEDED 的输出从 [previousRecords] 复用，
     *   其下游子图重置为 PENDING 后重新执行。
     */
    suspend fun executeGraph(
        workflowName: String,
        graph: WorkflowGraph,
        previousRecords: Map<String, WorkflowNodeRunRecord> = emptyMap(),
        retryFromNodeId: String? = null,
        onNodeUpdate: (Map<String, WorkflowNodeRunRecord>) -> Unit,
    ): WorkflowRunSummary = withContext(dispatchers.io) {
        // A cycle or an invalid graph returns before any onNodeUpdate call, and the caller's
        // previousRecords are handed back unchanged.
        val sortResult = WorkflowTopologicalSorter.sort(graph)
        val orderedNodes = when (sortResult) {
            is TopologicalSortResult.Ordered -> sortResult.nodes
            is TopologicalSortResult.CycleDetected -> {
                // Reports the first node id listed in the cycle, or null when the sorter gives
                // none.
                return@withContext WorkflowRunSummary(
                    succeeded = false,
                    failedNodeId = sortResult.involvedNodeIds.firstOrNull(),
                    message = sortResult.message,
                    nodeResults = previousRecords,
                )
            }

            is TopologicalSortResult.InvalidGraph -> {
                return@withContext WorkflowRunSummary(
                    succeeded = false,
                    message = sortResult.message,
                    nodeResults = previousRecords,
                )
            }
        }

        // 本次运行的可变节点记录；从断点重跑时复用成功上游，其下游子图重置
        val records = linkedMapOf<String, WorkflowNodeRunRecord>()
        // Stays null when no retry id is given, which makes reuse false for every node, so a plain
        // run resets all nodes to PENDING even if previousRecords holds successes.
        val rerunSubgraph: Set<String>? =
            retryFromNodeId?.let { WorkflowTopologicalSorter.collectDownstreamSubgraph(graph, it) }
        for (node in orderedNodes) {
            val previous = previousRecords[node.id]
            // Reuse needs all four conditions. Condition nodes are always evaluated again so their
            // branch is recorded. A node outside the rerun set that previously
            // FAILED or was SKIPPED is still reset and executed again; previous is non-null
            // whenever its status matched SUCCEEDED.
            val reuse = rerunSubgraph != null &&
                node.id !in rerunSubgraph &&
                node.type != WorkflowNodeType.CONDITION &&
                previous?.status == WorkflowNodeRunStatus.SUCCEEDED
            records[node.id] = if (reuse) {
                previous!!
            } else {
                WorkflowNodeRunRecord(nodeId = node.id, status = WorkflowNodeRunStatus.PENDING)
            }
        }
        // Each callback gets a toMap copy, so later writes to records never change a snapshot the
        // caller already holds.
        onNodeUpdate(records.toMap())

        // Edges grouped by target node; a node with no incoming edges is a root and gets an empty
        // list.
        val incomingEdges = graph.edges.groupBy { it.toNodeId }
        val conditionBranches = mutableMapOf<String, Boolean>()

        for (node in orderedNodes) {
            // 成功上游在本次图中复用其已有输出
            if (records[node.id]?.status == WorkflowNodeRunStatus.SUCCEEDED) continue

            val incoming = incomingEdges[node.id].orEmpty()
            // 前驱条件分支裁剪：存在分支上游但分支条件未满足 → 该节点被跳过
            if (incoming.isNotEmpty()) {
                // Incoming edges are OR-ed, so one satisfied edge is enough. An edge counts only
                // if its source SUCCEEDED, so a node whose sources were all skipped is skipped as
                // well. For example, if condition C produced false, an edge labelled "true" blocks
                // its target and an edge labelled "false" lets it run.
                val branchSatisfied = incoming.any { edge ->
                    val fromRecord = records[edge.fromNodeId]
                    when {
                        fromRecord?.status != WorkflowNodeRunStatus.SUCCEEDED -> false
                        else -> {
                            val branch = conditionBranches[edge.fromNodeId]
                            val expected = edge.label?.takeIf { it.isNotBlank() }
                            when {
                                // Sources that are not condition nodes have no branch entry, so
                                // their edges always pass whatever their label says.
                                branch == null -> true
                                // Matching ignores case, so "TRUE" matches a true branch; any
                                // other label text never matches.
                                expected != null -> branch.toString().equals(expected, ignoreCase = true)
                                else -> true
                            }
                        }
                    }
                }
                // The skip message is stored as output and the loop moves on, so this node never
                // runs and never gets a duration.
                if (!branchSatisfied) {
                    records[node.id] = WorkflowNodeRunRecord(
                        nodeId = node.id,
                        status = WorkflowNodeRunStatus.SKIPPED,
                        output = "前驱条件分支未命中，已跳过",
                    )
                    onNodeUpdate(records.toMap())
                    continue
                }
            }

            // Reads only the output of incoming sources that SUCCEEDED, so a skipped source's skip
            // message is left out. For example, outputs "a" and "b" give "a\n\nb"; blank or null
            // outputs are dropped, and a root node gets "".
            val inputText = incoming
                .mapNotNull { edge ->
                    records[edge.fromNodeId]
                        ?.takeIf { it.status == WorkflowNodeRunStatus.SUCCEEDED }
                        ?.output?.takeIf(String::isNotBlank)
                }
                .joinToString("\n\n")

            val started = System.currentTimeMillis()
            // The RUNNING record has no output and is published before the work starts, so
            // observers can show progress.
            records[node.id] = WorkflowNodeRunRecord(nodeId = node.id, status = WorkflowNodeRunStatus.RUNNING)
            onNodeUpdate(records.toMap())

            val outcome = executeSingleNode(workflowName, node, inputText, conditionBranches)
            // Clamped to at least 1 ms, so a node that finishes within the same millisecond still
            // shows a positive duration.
            val durationMs = (System.currentTimeMillis() - started).coerceAtLeast(1)
            if (outcome.isSuccess) {
                records[node.id] = WorkflowNodeRunRecord(
                    nodeId = node.id,
                    status = WorkflowNodeRunStatus.SUCCEEDED,
                    output = outcome.getOrThrow(),
                    durationMs = durationMs,
                )
                onNodeUpdate(records.toMap())
            } else {
                // Fallback text for exceptions that carry no message.
                val error = outcome.exceptionOrNull()?.message ?: "节点执行失败"
                records[node.id] = WorkflowNodeRunRecord(
                    nodeId = node.id,
                    status = WorkflowNodeRunStatus.FAILED,
                    error = error,
                    durationMs = durationMs,
                )
                onNodeUpdate(records.toMap())
                // Nodes after the failed one stay PENDING in the returned records, which the retry
                // path uses to restart from this node.
                return@withContext WorkflowRunSummary(
                    succeeded = false,
                    failedNodeId = node.id,
                    message = "节点「${node.title}」执行失败：$error（已标红，修改配置后可点击重试）",
                    nodeResults = records.toMap(),
                )
            }
        }

        // The count covers every sorted node, including skipped and reused ones.
        WorkflowRunSummary(
            succeeded = true,
            message = "工作流「$workflowName」拓扑执行完成（共 ${orderedNodes.size} 个节点）",
            nodeResults = records.toMap(),
        )
    }

    /**
     * Each branch's last expression is the node output. Throwing is how a branch signals failure,
     * and runCatching turns it into Result.failure, which executeGraph records as FAILED.
     */
    private suspend fun executeSingleNode(
        workflowName: String,
        node: WorkflowNode,
        prevOutput: String,
        conditionBranches: MutableMap<String, Boolean>,
    ): Result<String> = runCatching {
        when (node.type) {
            WorkflowNodeType.TRIGGER -> {
                // A missing or unknown source falls through to the timestamp branch.
                when (node.config["source"].orEmpty()) {
                    "clipboard" -> {
                        // first() takes only the list currently emitted, and its first entry is
                        // used; an empty list or blank content yields the fixed sample text.
                        val history = clipboardHistoryRepository.observeHistory().first()
                        history.firstOrNull()?.content?.takeIf { it.isNotBlank() }
                            ?: "【剪贴板示例片段】暂无剪贴板历史，使用工作流默认文本：Demo.App 支持离线工具与工作流自动化。"
                    }

                    else -> {
                        // The output is the bracketed timestamp plus the payload, or a default
                        // trigger line when the payload is blank.
                        val timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
                        val payload = node.config["payload"].orEmpty()
                        "[$timestamp] " + payload.ifBlank { "触发工作流 $workflowName" }
                    }
                }
            }

            WorkflowNodeType.TOOL_CALL -> {
                val toolName = node.config["toolName"].orEmpty().trim()
                if (toolName.isEmpty()) {
                    throw IllegalArgumentException("工具节点未配置 toolName")
                }
                val argumentsTemplate = node.config["argumentsJson"].orEmpty()
                // 上游文本嵌入 JSON 字符串字面量前先转义
                val escapedPrev = prevOutput.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                // A blank template becomes "{}", which has no placeholder, so the upstream text is
                // ignored.
                val arguments = (argumentsTemplate.ifBlank { "{}" }).replace("{{prev}}", escapedPrev)
                // The call id is wf_, the node id, and the first six characters of a random UUID.
                val routingCall = ToolCallRequest(
                    id = "wf_${node.id}_${UUID.randomUUID().toString().take(6)}",
                    name = toolName,
                    argumentsJson = arguments,
                )
                val result = toolCallingEngine.executeSingle(routingCall)
                if (!result.isSuccess) {
                    throw IllegalStateException("工具 $toolName 返回失败：${result.summary}")
                }
                // The tool's raw JSON output becomes this node's output text and the input of its
                // downstream nodes.
                result.rawOutputJson
            }

            WorkflowNodeType.CONDITION -> {
                // A blank operator means not_empty, and unknown operators fall to the same check
                // in the else branch.
                val operator = node.config["operator"].orEmpty().ifBlank { "not_empty" }
                val expected = node.config["expected"].orEmpty()
                // Checked before any evaluation, so no branch is recorded, the node fails, and the
                // run stops here.
                if (operator == "force_fail") {
                    throw IllegalStateException("条件节点触发故障测试（可修改 operator 后点击重试）")
                }
                // equals trims both sides; contains ignores case and is always true for an empty
                // expected value. min_length with expected "10" needs at least 10 characters,
                // whitespace included, while a non-numeric expected value falls back to 1.
                val branch = when (operator) {
                    "equals" -> prevOutput.trim() == expected.trim()
                    "contains" -> prevOutput.contains(expected, ignoreCase = true)
                    "min_length" -> prevOutput.length >= (expected.toIntOrNull() ?: 1)
                    "not_empty" -> prevOutput.isNotBlank()
                    else -> prevOutput.isNotBlank()
                }
                // Written before the output is returned, so executeGraph sees this branch when
                // evaluating downstream edges.
                conditionBranches[node.id] = branch
                "条件判定（$operator）结果：$branch\n上游数据：$prevOutput"
            }

            WorkflowNodeType.AI_CHAT -> {
                val promptTemplate = node.config["prompt"].orEmpty()
                    .ifBlank { "请总结以下内容：\n{{prev}}" }
                // Every {{prev}} is replaced with at most the first 2000 characters of upstream
                // text; a custom prompt without the placeholder ignores the upstream text.
                val prompt = promptTemplate.replace("{{prev}}", prevOutput.take(2000))
                // Presets are ensured before the lookup so a default model can be found.
                providerRepository.ensurePresetProviders()
                val defaultProvider = providerRepository.getDefaultModel()
                    ?: throw IllegalStateException("未找到可用的 AI 模型或本地模拟模型")
                val (provider, model) = defaultProvider
                // Simulated providers use an empty key; real providers must have a non-blank
                // decrypted key or the node fails.
                val apiKey = when {
                    provider.isSimulated -> ""
                    else -> providerRepository.getDecryptedApiKey(provider.id)
                }
                if (!provider.isSimulated && apiKey.isBlank()) {
                    throw IllegalStateException("当前默认供应商「${provider.name}」未配置 API Key，请先配置或切换本地模拟")
                }
                val builder = StringBuilder()
                var streamError: String? = null
                // collect suspends until the stream ends. Deltas are appended in arrival order,
                // and an Error event is only remembered so that collection can finish.
                aiGatewayClient.streamChat(
                    provider = provider,
                    apiKey = apiKey,
                    modelId = model.modelId,
                    messages = listOf(
                        ChatCompletionMessageDto(
                            role = "system",
                            content = "你是Demo.App 工作流自动化执行助手，请输出简洁准确的中文结果。",
                        ),
                        ChatCompletionMessageDto(role = "user", content = prompt),
                    ),
                    temperature = 0.5,
                    maxTokens = 768,
                    stream = true,
                ).collect { event ->
                    when (event) {
                        is SseEvent.Delta -> builder.append(event.content)
                        is SseEvent.Error -> streamError = event.error.message
                        SseEvent.Completed,
                        is SseEvent.ToolCallDeltas,
                        -> Unit
                    }
                }
                // Any stream error fails the node and discards the partial text already collected.
                streamError?.let { throw IllegalStateException(it) }
                // An empty reply still counts as success and outputs placeholder text.
                builder.toString().ifBlank { "（AI 节点未返回内容）" }
            }

            WorkflowNodeType.OUTPUT -> {
                // The mode defaults to note; an unrecognized mode does neither action and returns
                // an empty string.
                val outputMode = node.config["outputMode"].orEmpty().ifBlank { "note" }
                val noteTitle = node.config["noteTitle"].orEmpty().ifBlank {
                    "$workflowName 输出"
                }
                val noteTags = node.config["tags"].orEmpty().ifBlank { "工作流" }
                val resultText = prevOutput.ifBlank { "工作流「$workflowName」已完成执行。" }
                val notes = mutableListOf<String>()
                if (outputMode == "note" || outputMode == "note_and_notification") {
                    val now = System.currentTimeMillis()
                    // The title gets an HH:mm suffix and the content is cut to 2000 characters.
                    val saved = quickNoteRepository.saveNote(
                        QuickNote(
                            id = UUID.randomUUID().toString(),
                            title = "$noteTitle · ${SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(now))}",
                            content = resultText.take(2000),
                            source = "工作流：$workflowName",
                            tags = noteTags,
                            createdAt = now,
                            updatedAt = now,
                        ),
                    )
                    // A failed save throws before the notification step, so in
                    // note_and_notification mode nothing is posted.
                    if (saved is AppResult.Error) {
                        throw IllegalStateException("写入快速笔记失败：${saved.error.message}")
                    }
                    notes += "已保存至 Room 快速笔记"
                }
                if (outputMode == "notification" || outputMode == "note_and_notification") {
                    // The body is cut to 180 characters; a failed post only changes the status
                    // text and never fails the node.
                    postWorkflowNotification(noteTitle, resultText.take(180)).let { posted ->
                        notes += if (posted) "已发送系统通知" else "未授予通知权限，已降级仅保留应用内结果（可在系统设置开启通知）"
                    }
                }
                // Status texts are joined with " & ", for example when both the note is saved and
                // the notification is sent.
                notes.joinToString(" & ")
            }
        }
    }

    /**
     * Returns false when notification permission is missing on API 33+, when no
     * NotificationManager is available, or when notify throws.
     */
    private fun postWorkflowNotification(title: String, body: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return false
        val channel = NotificationChannel(
            CHANNEL_WORKFLOW,
            "自动化工作流输出通知",
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        channel.description = "Demo.App 自动化工作流执行完成后的输出通知"
        // Creating a channel whose id already exists does not add a second channel, so calling
        // this on every post is enough.
        manager.createNotificationChannel(channel)
        val notification = NotificationCompat.Builder(appContext, CHANNEL_WORKFLOW)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("工作流：$title")
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .build()
        return runCatching {
            // The id is the current millis modulo 100000 plus 4000, giving 4000 to 103999. For
            // example, millis ending in …123456789 gives 56789 + 4000 = 60789, and posts that land
            // on the same id replace each other.
            manager.notify((System.currentTimeMillis() % 100000).toInt() + 4000, notification)
        }.isSuccess
    }

    companion object {
        /**
         * Shared by channel creation and the builder so the notification is posted to the channel
         * just created.
         */
        private const val CHANNEL_WORKFLOW: String = "siqi_workflow_output"
    }
}
