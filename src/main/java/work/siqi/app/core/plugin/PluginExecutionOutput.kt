package work.siqi.app.core.plugin

/**
 * 插件执行的结构化输出。
 */
data class PluginExecutionOutput(
    val pluginId: String,
    val title: String,
    val body: String,
    val tags: List<String> = emptyList(),
)
