package work.siqi.app.core.plugin

/**
 * 插件执行的结构化输出。
 */
data class PluginExecutionOutput(
    val pluginId: String,
    val title: String,
    val summary: String,
    val extras: List<String> = emptyList(),
)
