/*
 * Logcat viewer state: the permission and scope flags, a streaming flag, level and keyword
 * filters, the captured lines and an optional error.
 */
package work.siqi.app.ui.dev

data class LogcatUiState(
    val hasGlobalReadLogsPermission: Boolean = false,
    val globalScopeEnabled: Boolean = false,
    val isStreaming: Boolean = false,
    val minLevel: LogcatLevel = LogcatLevel.VERBOSE,
    val keyword: String = "",
    val lines: List<String> = emptyList(),
    val errorMessage: String? = null
)
