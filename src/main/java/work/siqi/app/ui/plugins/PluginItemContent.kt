/*
 * Renders one plugin card per list index: it casts the entry to PluginInfo and passes
 * PluginCardItem toggle, action and uninstall callbacks held with remember.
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
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if an entry is not a PluginInfo, so the list must hold only plugins. A
        // new info rebuilds all three callbacks, but a changed pendingUninstall alone does not
        // rebuild the uninstall one.
        val info = items[index] as PluginInfo
        // 回调按所捕获的值缓存，值不变时重组复用同一实例
        PluginCardItem(
            plugin = info,
            onToggle = remember(viewModel, info, onShowMessage) { ToggleCallback(viewModel, info, onShowMessage) },
            onAction = remember(viewModel, info, onShowMessage) { ActionCallback(viewModel, info, onShowMessage) },
            onUninstall = remember(info) { UninstallCallback(info, pendingUninstall) },
        )
    }
}
