/*
 * Renders one plugin card per list index: it casts the entry to PluginInfo and passes
 * PluginCardItem toggle, action and uninstall callbacks held with remember. The three callback
 * classes follow it.
 */
package work.siqi.app.ui.plugins

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import work.siqi.app.domain.model.PluginInfo

// LazyColumn 项组合函数：渲染 PluginCardItem。
private class PluginItemContent(
    private val items: List<Any>,
    private val viewModel: PluginsViewModel,
    private val onShowMessage: (String) -> Unit,
    private val pendingUninstall: MutableState<PluginInfo?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if an entry is not a PluginInfo, so the list must hold only plugins. A
        // new info rebuilds all three callbacks, but a changed pendingUninstall alone does not
        // rebuild the uninstall one.
        val info = items[index] as PluginInfo
        // 回调按所捕获的值缓存，值不变时重组复用同一实例
        PluginCardItem(
            plugin = info,
            onToggle = remember(viewModel, info, onShowMessage) { ToggleCallback(viewModel, info, onShowMessage) },
            onRun = remember(viewModel, info, onShowMessage) { ActionCallback(viewModel, info, onShowMessage) },
            onRequestUninstall = remember(info) { UninstallCallback(info, pendingUninstall) },
        )
    }
}

// Switch callback: enables or disables the plugin by id; the view model reports the outcome.
private class ToggleCallback(
    private val viewModel: PluginsViewModel,
    private val plugin: PluginInfo,
    private val onShowMessage: (String) -> Unit,
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        viewModel.togglePlugin(plugin.id, enabled, onShowMessage)
    }
}

// Run-button callback: runs the plugin with the button's preset parameters.
private class ActionCallback(
    private val viewModel: PluginsViewModel,
    private val plugin: PluginInfo,
    private val onShowMessage: (String) -> Unit,
) : (Map<String, String>) -> Unit {

    override fun invoke(params: Map<String, String>) {
        viewModel.runPlugin(plugin, params, onShowMessage)
    }
}

// Delete-icon callback: only marks the plugin as pending, which opens the confirmation dialog.
private class UninstallCallback(
    private val plugin: PluginInfo,
    private val pendingUninstall: MutableState<PluginInfo?>,
) : () -> Unit {

    override fun invoke() {
        pendingUninstall.value = plugin
    }
}
