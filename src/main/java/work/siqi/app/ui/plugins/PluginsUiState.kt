/*
 * Immutable state for the plugins screen; the defaults describe the first render: loading, with no
 * plugins, output, open dialog or error.
 */
package work.siqi.app.ui.plugins

import work.siqi.app.core.plugin.PluginExecutionOutput
import work.siqi.app.domain.model.PluginInfo

data class PluginsUiState(
    val isLoading: Boolean = true,
    val plugins: List<PluginInfo> = emptyList(),
    val lastOutput: PluginExecutionOutput? = null,
    val showCreateScriptDialog: Boolean = false,
    val errorMessage: String? = null
)
