/*
 * Builds three fixed workflow templates and returns them from buildPresets. Each builder assembles
 * a WorkflowGraph of nodes and edges, serializes it with WorkflowTopologicalSorter.encodeGraph,
 * and stores that encoded graph in a WorkflowDefinition. buildPresets passes now, now - 1000 and
 * now - 2000 to the three builders, so a call at 10_000 stamps them 10_000, 9_000 and 8_000. Every
 * graph is a single chain from a TRIGGER node to an OUTPUT node. The keys in each node's config
 * depend on its type: mode, payload or source for triggers; toolName and argumentsJson for tool
 * calls; operator and expected for conditions; prompt for AI nodes; outputMode, noteTitle and tags
 * for outputs.
 */
package work.siqi.app.core.workflow

import work.siqi.app.domain.model.WorkflowDefinition

/**
 * 预设工作流模板目录。
 *
 * 三套开箱即用模板：每日简报、文件整理助手、剪贴板转笔记。均由内置工具
 * (`get_device_info` / `list_files`)、条件节点和 AI 节点构成，id 为稳定常量。
 */
object PresetWorkflowCatalog {

    /**
     * These ids are the first argument of the matching WorkflowDefinition. Each builder uses
     * exactly one of them, so the three presets never share an id.
     */
    const val ID_DAILY_BRIEF = "preset_daily_brief"
    const val ID_FILE_ORGANIZER = "preset_file_organizer"
    const val ID_CLIPBOARD_TO_NOTE = "preset_clipboard_to_note"

    /** 返回所有预设工作流定义 */
    fun buildPresets(now: Long = System.currentTimeMillis()): List<WorkflowDefinition> = listOf(
        dailyBriefWorkflow(now),
        fileOrganizerWorkflow(now - 1_000L),
        clipboardToNoteWorkflow(now - 2_000L)
    )

    // ---------- 预设 1：每日简报 ----------

    private fun dailyBriefWorkflow(now: Long): WorkflowDefinition {
        // Four nodes are linked in order by e1 to e3. Every x is 24f, and y grows by 115 (30, 145,
        // 260, 375), so the nodes stack in a single column. The tool arguments are passed as a raw
        // JSON string rather than a map. The prompt holds the literal token {{prev}}, which
        // nothing in this file replaces. This is the only preset whose outputMode is
        // note_and_notification; the other two use note.
        val graph = WorkflowGraph(
            nodes = listOf(
                WorkflowNode(
                    id = "n_trigger",
                    type = WorkflowNodeType.TRIGGER,
                    title = "定时 / 手动触发",
                    x = 24f,
                    y = 30f,
                    config = mapOf(
                        "mode" to "定时 08:30 / 手动",
                        "payload" to "生成今日设备与工作区简报"
                    )
                ),
                WorkflowNode(
                    id = "n_tool_device",
                    type = WorkflowNodeType.TOOL_CALL,
                    title = "采集设备运行状态",
                    x = 24f,
                    y = 145f,
                    config = mapOf(
                        "toolName" to "get_device_info",
                        "argumentsJson" to """{"include_storage": true}"""
                    )
                ),
                WorkflowNode(
                    id = "n_ai_brief",
                    type = WorkflowNodeType.AI_CHAT,
                    title = "AI 生成每日简报",
                    x = 24f,
                    y = 260f,
                    config = mapOf(
                        "prompt" to "请根据以下设备与环境数据，生成简洁的中文每日工作简报（含 3 条行动建议）：\n{{prev}}"
                    )
                ),
                WorkflowNode(
                    id = "n_output_note",
                    type = WorkflowNodeType.OUTPUT,
                    title = "保存简报笔记并通知",
                    x = 24f,
                    y = 375f,
                    config = mapOf(
                        "outputMode" to "note_and_notification",
                        "noteTitle" to "每日简报",
                        "tags" to "工作流,每日简报"
                    )
                )
            ),
            edges = listOf(
                WorkflowEdge("e1", "n_trigger", "n_tool_device"),
                WorkflowEdge("e2", "n_tool_device", "n_ai_brief"),
                WorkflowEdge("e3", "n_ai_brief", "n_output_note")
            )
        )

        // The arguments are positional, so they must keep the order of the WorkflowDefinition
        // constructor. The graph is stored only in the string form returned by encodeGraph. now is
        // the timestamp buildPresets passed in, unchanged.
        return WorkflowDefinition(
            ID_DAILY_BRIEF,
            "每日简报",
            "采集设备状态 → AI 汇总今日简报 → 写入快速笔记并推送系统通知",
            "手动 / 定时触发",
            WorkflowTopologicalSorter.encodeGraph(graph),
            true,
            null,
            now
        )
    }

    // ---------- 预设 2：文件整理助手 ----------

    private fun fileOrganizerWorkflow(now: Long): WorkflowDefinition {
        // This is the only preset that puts a TOOL_CALL ahead of a CONDITION. The condition node
        // uses operator contains, and its expected value is the literal text "ok":true, with the
        // quotes escaped in the Kotlin string. Edge fe3, which leaves the condition node, is the
        // only edge here with label = "true". The y values run 24, 135, 245, 355, 465.
        val graph = WorkflowGraph(
            nodes = listOf(
                WorkflowNode(
                    id = "f_trigger",
                    type = WorkflowNodeType.TRIGGER,
                    title = "手动触发整理",
                    x = 24f,
                    y = 24f,
                    config = mapOf(
                        "mode" to "手动触发",
                        "payload" to "扫描应用沙箱文件清单"
                    )
                ),
                WorkflowNode(
                    id = "f_list",
                    type = WorkflowNodeType.TOOL_CALL,
                    title = "列出沙箱文件清单",
                    x = 24f,
                    y = 135f,
                    config = mapOf(
                        "toolName" to "list_files",
                        "argumentsJson" to """{"dir": ""}"""
                    )
                ),
                WorkflowNode(
                    id = "f_cond",
                    type = WorkflowNodeType.CONDITION,
                    title = "检查目录非空",
                    x = 24f,
                    y = 245f,
                    config = mapOf(
                        "operator" to "contains",
                        "expected" to "\"ok\":true"
                    )
                ),
                WorkflowNode(
                    id = "f_ai",
                    type = WorkflowNodeType.AI_CHAT,
                    title = "AI 生成文件分类方案",
                    x = 24f,
                    y = 355f,
                    config = mapOf(
                        "prompt" to "请分析以下应用沙箱文件目录，给出合理的目录归类与清理建议：\n{{prev}}"
                    )
                ),
                WorkflowNode(
                    id = "f_out",
                    type = WorkflowNodeType.OUTPUT,
                    title = "保存整理建议笔记",
                    x = 24f,
                    y = 465f,
                    config = mapOf(
                        "outputMode" to "note",
                        "noteTitle" to "文件整理建议",
                        "tags" to "工作流,文件整理"
                    )
                )
            ),
            edges = listOf(
                WorkflowEdge("fe1", "f_trigger", "f_list"),
                WorkflowEdge("fe2", "f_list", "f_cond"),
                WorkflowEdge("fe3", "f_cond", "f_ai", label = "true"),
                WorkflowEdge("fe4", "f_ai", "f_out")
            )
        )

        // Built the same way as the daily brief, but the trigger description is manual-only, and
        // the timestamp is the one buildPresets shifted back by 1000 ms.
        return WorkflowDefinition(
            ID_FILE_ORGANIZER,
            "文件整理助手",
            "列出沙箱文件 → 条件校验 → AI 规划归类方案 → 输出保存为笔记",
            "手动触发",
            WorkflowTopologicalSorter.encodeGraph(graph),
            true,
            null,
            now
        )
    }

    // ---------- 预设 3：剪贴板转笔记 ----------

    private fun clipboardToNoteWorkflow(now: Long): WorkflowDefinition {
        // This chain has no TOOL_CALL node, so the condition follows the trigger directly. The
        // trigger's config has a source entry set to clipboard instead of a payload entry. The
        // condition uses operator not_empty. Edge ce2, which leaves the condition, carries
        // label = "true", following the same pattern as fe3 in the file organizer.
        val graph = WorkflowGraph(
            nodes = listOf(
                WorkflowNode(
                    id = "c_trigger",
                    type = WorkflowNodeType.TRIGGER,
                    title = "读取最近剪贴板",
                    x = 24f,
                    y = 24f,
                    config = mapOf(
                        "mode" to "剪贴板 / 手动",
                        "source" to "clipboard"
                    )
                ),
                WorkflowNode(
                    id = "c_cond",
                    type = WorkflowNodeType.CONDITION,
                    title = "校验内容非空",
                    x = 24f,
                    y = 140f,
                    config = mapOf(
                        "operator" to "not_empty",
                        "expected" to ""
                    )
                ),
                WorkflowNode(
                    id = "c_ai",
                    type = WorkflowNodeType.AI_CHAT,
                    title = "AI 提炼笔记要点",
                    x = 24f,
                    y = 255f,
                    config = mapOf(
                        "prompt" to "请将以下剪贴板片段提炼为结构化中文笔记（标题 + 关键点）：\n{{prev}}"
                    )
                ),
                WorkflowNode(
                    id = "c_out",
                    type = WorkflowNodeType.OUTPUT,
                    title = "保存至快速笔记库",
                    x = 24f,
                    y = 370f,
                    config = mapOf(
                        "outputMode" to "note",
                        "noteTitle" to "剪贴板摘录笔记",
                        "tags" to "工作流,剪贴板"
                    )
                )
            ),
            edges = listOf(
                WorkflowEdge("ce1", "c_trigger", "c_cond"),
                WorkflowEdge("ce2", "c_cond", "c_ai", label = "true"),
                WorkflowEdge("ce3", "c_ai", "c_out")
            )
        )

        // The same constructor order as the other presets applies, and now here is the value
        // buildPresets shifted back by 2000 ms.
        return WorkflowDefinition(
            ID_CLIPBOARD_TO_NOTE,
            "剪贴板转笔记",
            "读取最近剪贴板历史 → 非空条件分支 → AI 提炼要点 → 自动存入快速笔记",
            "手动触发",
            WorkflowTopologicalSorter.encodeGraph(graph),
            true,
            null,
            now
        )
    }
}
