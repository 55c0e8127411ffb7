/*
 * Runs the app's own plugins: three built-in plugins held in a registry keyed by manifest id, and
 * a small declarative script format limited to a fixed list of actions. Seeding and restoring
 * write the built-ins into the plugin repository, and executePlugin dispatches a stored PluginInfo
 * by its type on the IO dispatcher, returning an AppResult. The built-in plugins are inner
 * classes, so they use the host's repositories, application context and quoteCursor directly.
 * Script actions other than save_note are handed on to the built-in plugins.
 */
package work.siqi.app.core.plugin

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.domain.model.ClipboardHistoryItem
import work.siqi.app.domain.model.PluginInfo
import work.siqi.app.domain.model.PluginType
import work.siqi.app.domain.model.QuickNote
import work.siqi.app.domain.repository.ClipboardHistoryRepository
import work.siqi.app.domain.repository.PluginRepository
import work.siqi.app.domain.repository.QuickNoteRepository
import work.siqi.app.service.TimerForegroundService
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus

/**
 * 应用内「插件宿主」。
 *
 * 仅执行内置插件与受限声明式脚本，不加载第三方 DEX/JS。
 */
@Singleton
class PluginHost @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val pluginRepository: PluginRepository,
    private val clipboardHistoryRepository: ClipboardHistoryRepository,
    private val quickNoteRepository: QuickNoteRepository,
    private val dispatchers: DispatcherProvider,
) {
    /**
     * Used only by DailyQuotePlugin. It starts at 0, advances only on calls with next=true, and
     * keeps its value for the life of this singleton, so it is never reset when the day changes.
     */
    private var quoteCursor = 0

    /** 内置插件注册表。 */
    private val builtInPlugins: Map<String, SiqiBuiltInPlugin> = listOf(
        PomodoroBoostPlugin(),
        ClipboardClassifierPlugin(),
        DailyQuotePlugin(),
    ).associateBy { it.manifest.id }

    /** 插件表为空时写入内置插件。 */
    suspend fun ensureBuiltInPluginsSeeded() = withContext(dispatchers.io) {
        // Seeds only when the table is completely empty; once any plugin row exists, a deleted
        // built-in is not written back here.
        if (pluginRepository.pluginCount() == 0) {
            restoreBuiltInPlugins()
        }
    }

    /** 以 upsert 写入全部内置插件，并设为启用。 */
    suspend fun restoreBuiltInPlugins() = withContext(dispatchers.io) {
        // Example: with now = T, the three plugins in registry order get T, T-1000 and T-2000,
        // because associateBy keeps the list order.
        val cursor = System.currentTimeMillis()
        builtInPlugins.values.forEachIndexed { index, plugin ->
            // 每个内置插件的安装时间依次递减 1 秒。
            val createdAt = cursor - index * 1_000L
            // Every call writes isEnabled = true, so running this again turns back on any built-in
            // the user had disabled.
            pluginRepository.upsertPlugin(
                PluginInfo(
                    id = plugin.manifest.id,
                    name = plugin.manifest.name,
                    version = plugin.manifest.version,
                    description = plugin.manifest.description,
                    entryPoint = plugin.manifest.entry,
                    isEnabled = true,
                    installedAt = createdAt,
                    permissions = plugin.manifest.permissions,
                    pluginType = PluginType.BUILTIN,
                    isBuiltIn = true,
                ),
            )
        }
    }

    /** 执行某个插件（必须是已启用的内置/受限脚本插件）。 */
    suspend fun executePlugin(
        plugin: PluginInfo,
        params: Map<String, String> = emptyMap(),
    ): AppResult<PluginExecutionOutput> = withContext(dispatchers.io) {
        // This check runs before the type dispatch, so a disabled DEX_JS_SKELETON plugin gets this
        // Validation error rather than Unauthorized.
        if (!plugin.isEnabled) {
            return@withContext AppResult.Error(
                AppError.Validation("插件「${plugin.name}」已禁用，请先启用后再运行"),
            )
        }
        when (plugin.pluginType) {
            PluginType.BUILTIN -> {
                // The lookup uses plugin.id, not entryPoint, even though the error message shows
                // the entry point.
                val builtIn = builtInPlugins[plugin.id]
                    ?: return@withContext AppResult.Error(
                        AppError.Validation("未找到内置插件入口：${plugin.entryPoint}"),
                    )
                builtIn.execute(params)
            }

            PluginType.SCRIPT_DESCRIPTOR -> executeRestrictedScript(plugin)

            // This type always ends in an error; no code is loaded for it.
            PluginType.DEX_JS_SKELETON -> AppResult.Error(
                AppError.Unauthorized(
                    "动态加载能力待完善：当前仅支持「内置真实插件」与「受限声明式脚本描述（Safe DSL）」；" +
                        "DexClassLoader 签名校验沙箱与独立 JS/Rhino 运行时尚未开放，" +
                        "严禁且不会加载任意第三方 APK/DEX。",
                ),
            )
        }
    }

    /** 受限脚本描述执行器：仅允许白名单指令，避免任意代码执行。 */
    private suspend fun executeRestrictedScript(
        plugin: PluginInfo,
    ): AppResult<PluginExecutionOutput> {
        // Builds a key/value map from lines of the form key=value. Lines that are blank, start
        // with # or have no '=' are skipped. Each line is split at its first '=', so "content=a=b"
        // gives the value "a=b". Keys are lowercased, and when a key repeats, the last line wins.
        val lines = plugin.scriptContent.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") && it.contains("=") }
            .associate { line ->
                val index = line.indexOf('=')
                line.substring(0, index).trim().lowercase() to line.substring(index + 1).trim()
            }

        // The action value is lowercased as well, so "Action = Save_Note" matches save_note. A
        // missing action becomes "" and falls to the error branch, which shows ''.
        return when (val action = lines["action"].orEmpty().lowercase()) {
            "save_note" -> {
                // A blank or missing title falls back to the plugin name, and a blank content
                // falls back to the default text below.
                val title = lines["title"].orEmpty().ifBlank { plugin.name }
                val content = lines["content"].orEmpty().ifBlank {
                    "来自受限脚本插件「${plugin.name}」的记录"
                }
                val now = System.currentTimeMillis()
                // A new UUID is made on every run, so running the same script twice saves two
                // separate notes.
                quickNoteRepository.saveNote(
                    QuickNote(
                        id = java.util.UUID.randomUUID().toString(),
                        title = title,
                        content = content,
                        source = "脚本插件：${plugin.name}",
                        tags = lines["tags"].orEmpty().ifBlank { "插件" },
                        createdAt = now,
                        updatedAt = now,
                    ),
                )
                AppResult.Success(
                    PluginExecutionOutput(
                        pluginId = plugin.id,
                        title = "受限脚本执行成功（save_note）",
                        summary = "已安全写入快速笔记「$title」：\n$content",
                        extras = listOf("受限脚本", "已写入 Room"),
                    ),
                )
            }

            "daily_quote" -> builtInPlugins[ID_DAILY_QUOTE]!!.execute(emptyMap())

            "classify_clipboard" -> builtInPlugins[ID_CLIPBOARD_CLASSIFIER]!!.execute(emptyMap())

            else -> AppResult.Error(
                AppError.Validation(
                    "受限脚本仅支持白名单指令：action=save_note | action=daily_quote | " +
                        "action=classify_clipboard（当前：'$action'）",
                ),
            )
        }
    }

    // ----------------------- 内置插件：剪贴板自动分类 -----------------------

    /**
     * 扫描最近 50 条剪贴板历史，按类别汇总并给出示例。
     */
    private inner class ClipboardClassifierPlugin : SiqiBuiltInPlugin {
        /**
         * The id doubles as the registry key that executePlugin and the script actions look up.
         */
        override val manifest = PluginManifest(
            id = ID_CLIPBOARD_CLASSIFIER,
            name = "剪贴板自动分类",
            version = "1.0.0",
            entry = "work.siqi.app.core.plugin.ClipboardClassifierPlugin",
            description = "扫描本地剪贴板历史，自动识别网址、JSON、代码片段与联系方式，生成结构化分类统计。",
            permissions = listOf("clipboard.history.read"),
            pluginType = PluginType.BUILTIN,
        )

        override suspend fun execute(params: Map<String, String>): AppResult<PluginExecutionOutput> {
            // Takes only the first value the flow emits and keeps the first 50 items in the order
            // the repository returns them.
            val history = clipboardHistoryRepository.observeHistory().first().take(50)
            if (history.isEmpty()) {
                return AppResult.Success(
                    PluginExecutionOutput(
                        pluginId = manifest.id,
                        title = "剪贴板分类统计（0 条）",
                        summary = "本地剪贴板历史目前为空。请先在「工具 → 剪贴板历史」记录几条内容后再执行自动分类。",
                        extras = listOf("空历史"),
                    ),
                )
            }
            // Categories are keyed in the order they first appear in history. That order drives
            // extras, while the summary below follows the enum's declaration order.
            val groups = linkedMapOf<ClipboardAutoClassifier.Category, MutableList<ClipboardHistoryItem>>()
            history.forEach { item ->
                val category = ClipboardAutoClassifier.classify(item.content)
                groups.getOrPut(category) { mutableListOf() }.add(item)
            }
            val summary = buildString {
                append("已分析最近 ${history.size} 条剪贴板记录：\n")
                ClipboardAutoClassifier.Category.entries.forEach { category ->
                    val items = groups[category].orEmpty()
                    if (items.isNotEmpty()) {
                        // The example is the first item in its category, with newlines turned into
                        // spaces and cut to 40 characters.
                        val sample = items.first().content.replace("\n", " ").take(40)
                        append("• ${category.label}（${items.size} 条）：例「$sample」\n")
                    }
                }
            }.trimEnd()
            // extras holds one "label:count" string per category that had at least one item.
            return AppResult.Success(
                PluginExecutionOutput(
                    pluginId = manifest.id,
                    title = "剪贴板自动分类完成",
                    summary = summary,
                    extras = groups.map { "${it.key.label}:${it.value.size}" },
                ),
            )
        }
    }

    // ----------------------- 内置插件：每日一言 -----------------------

    /**
     * 离线每日一言插件：内置工程思维文案，支持切换与一键收藏到快速笔记。
     */
    private inner class DailyQuotePlugin : SiqiBuiltInPlugin {
        override val manifest = PluginManifest(
            id = ID_DAILY_QUOTE,
            name = "每日一言",
            version = "1.0.0",
            entry = "work.siqi.app.core.plugin.DailyQuotePlugin",
            description = "离线提供工程思维与高效工作每日箴言，支持随机切换与一键收藏至快速笔记。",
            permissions = listOf("notes.write"),
            pluginType = PluginType.BUILTIN,
        )

        /**
         * There are seven quotes, so every index below is taken modulo 7.
         */
        private val quotes = listOf(
            "「先让系统正确工作，再让它保持清晰，最后再考虑极致优化。」—— Kent Beck",
            "「简单是可靠的先决条件。」—— Edsger W. Dijkstra",
            "「把重复的操作沉淀为工作流，把宝贵的注意力留给创造。」—— 青柠工作室",
            "「清晰的边界与诚实的错误反馈，是复杂工程长期可维护的基石。」—— 工程实践录",
            "「每次专注 25 分钟，胜过分心三小时。」—— 番茄工作法",
            "「好的工具应当安静、克制，但在你需要时立刻到位。」—— 青柠工作室",
            "「测试不是为了证明没有缺陷，而是为了建立持续重构的底气。」—— 工程实践录",
        )

        override suspend fun execute(params: Map<String, String>): AppResult<PluginExecutionOutput> {
            // Example: on day 100 with no "next", 100 % 7 = 2 picks the third quote, shown as
            // "#3/7". With next=true the cursor goes from 0 to 1 and (100 + 1) % 7 = 3 is used.
            val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
            val index = if (params["next"] == "true") {
                quoteCursor = (quoteCursor + 1) % quotes.size
                (today + quoteCursor) % quotes.size
            } else {
                today % quotes.size
            }
            val quote = quotes[index]

            // The note stores the quote already chosen above, so next=true together with
            // save_note=true saves the newly selected quote.
            if (params["save_note"] == "true") {
                val now = System.currentTimeMillis()
                quickNoteRepository.saveNote(
                    QuickNote(
                        id = java.util.UUID.randomUUID().toString(),
                        title = "每日一言收藏",
                        content = quote,
                        source = "插件：每日一言",
                        tags = "每日一言,收藏",
                        createdAt = now,
                        updatedAt = now,
                    ),
                )
            }

            // The saved-note suffix is added only when save_note is exactly "true", which matches
            // the save condition above.
            return AppResult.Success(
                PluginExecutionOutput(
                    pluginId = manifest.id,
                    title = "今日工程箴言",
                    summary = quote + if (params["save_note"] == "true") "\n\n（已保存至 Room 快速笔记库）" else "",
                    extras = listOf("离线内置", "#${index + 1}/${quotes.size}"),
                ),
            )
        }
    }

    // ----------------------- 内置插件：番茄钟增强 -----------------------

    /**
     * 番茄钟增强插件：提供 25/5 经典、50/10 深度、15/3 快速三套预设，
     * 可直接联动前台计时服务。
     */
    private inner class PomodoroBoostPlugin : SiqiBuiltInPlugin {
        override val manifest = PluginManifest(
            id = ID_POMODORO_BOOST,
            name = "番茄钟增强",
            version = "1.0.0",
            entry = "work.siqi.app.core.plugin.PomodoroBoostPlugin",
            description = "提供 25/5 经典、50/10 深度专注、15/3 快速冲刺番茄预设，联动前台计时服务并归档专注统计。",
            permissions = listOf("timer.control", "notes.write"),
            pluginType = PluginType.BUILTIN,
        )

        override suspend fun execute(params: Map<String, String>): AppResult<PluginExecutionOutput> {
            // A missing or unrecognised preset falls to the else branch, giving 50/10 deep focus.
            val preset = params["preset"] ?: "deep"
            val (focus, rest, label) = when (preset) {
                "classic" -> Triple(25, 5, "经典番茄（25/5 分钟）")
                "sprint" -> Triple(15, 3, "快速冲刺（15/3 分钟）")
                else -> Triple(50, 10, "深度专注（50/10 分钟）")
            }
            // 将预设时长写入 TimerServiceBus。
            TimerServiceBus.configurePomodoro(focus, rest)
            // The service is started only when start is exactly "true"; otherwise the preset is
            // only configured.
            val started = if (params["start"] == "true") {
                TimerForegroundService.start(appContext, TimerMode.POMODORO)
            } else {
                false
            }
            // The state is read once, after configuring and after any start call, so the summary
            // shows the bus state at that moment.
            val state = TimerServiceBus.state.value
            val summary = buildString {
                append("已应用番茄钟预设：$label\n")
                append("当前阶段：${state.pomodoroPhase.label} · 累计完成 ${state.completedPomodoros} 个番茄\n")
                append(if (started) "已同步启动前台番茄钟通知服务。" else "预设已就绪，可在「工具 → 计时器」或点击下方一键启动专注。")
            }
            return AppResult.Success(
                PluginExecutionOutput(
                    pluginId = manifest.id,
                    title = "番茄钟增强已生效",
                    summary = summary,
                    extras = listOf(label, "已完成 ${state.completedPomodoros} 轮"),
                ),
            )
        }
    }

    /**
     * These ids are the registry keys. The script actions fetch daily_quote and the clipboard
     * classifier with !!, which depends on both still being in the registry list.
     */
    companion object {
        const val ID_POMODORO_BOOST = "builtin.pomodoro_boost"
        const val ID_CLIPBOARD_CLASSIFIER = "builtin.clipboard_classifier"
        const val ID_DAILY_QUOTE = "builtin.daily_quote"
    }
}
