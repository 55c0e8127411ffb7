/*
 * Backs the plugin management screen by merging the repository's plugin list, the last run output
 * and the create-dialog flag into one observed state. Each action runs in viewModelScope and
 * reports its outcome to the caller through an onFeedback callback, not through state. Repository
 * writes are not copied into state here, so the list changes only when observePlugins emits again.
 * Built-in seeding starts when the view model is constructed, whether or not anything collects
 * uiState.
 */
package work.siqi.app.ui.plugins

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import work.siqi.app.core.AppResult
import work.siqi.app.core.plugin.DynamicPluginLoaderSkeleton
import work.siqi.app.core.plugin.PluginExecutionOutput
import work.siqi.app.core.plugin.PluginHost
import work.siqi.app.domain.model.PluginInfo
import work.siqi.app.domain.model.PluginType
import work.siqi.app.domain.repository.PluginRepository

@HiltViewModel
class PluginsViewModel @Inject constructor(
    private val pluginRepository: PluginRepository,
    private val pluginHost: PluginHost,
) : ViewModel() {
    /**
     * Holds the output of the most recent successful run, or null; only runPlugin sets it and only
     * uninstallPlugin clears it.
     */
    private val lastOutput = MutableStateFlow<PluginExecutionOutput?>(null)
    private val showCreateDialog = MutableStateFlow(false)

    /**
     * Any emission from the three sources rebuilds the whole state. If the plugin flow throws,
     * catch emits a single error state and the combined flow completes, so later output or dialog
     * changes no longer reach collectors. Upstream stays active for 5 seconds after the last
     * subscriber leaves, so a quick configuration change does not restart it. Loading is true only
     * until the first combined value arrives.
     */
    val uiState: StateFlow<PluginsUiState> = combine(
        pluginRepository.observePlugins(),
        lastOutput,
        showCreateDialog,
    ) { plugins, output, dialogVisible ->
        PluginsUiState(
            isLoading = false,
            plugins = plugins,
            lastOutput = output,
            showCreateScriptDialog = dialogVisible,
        )
    }.catch { throwable ->
        emit(PluginsUiState(isLoading = false, errorMessage = throwable.message ?: "插件列表读取失败"))
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = PluginsUiState(isLoading = true),
    )

    init {
        // Make sure the built-in plugins exist before the list is shown.
        viewModelScope.launch {
            pluginHost.ensureBuiltInPluginsSeeded()
        }
    }

    fun restoreBuiltInPlugins(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            pluginHost.restoreBuiltInPlugins()
            // The feedback is sent once restore returns, without checking any result.
            onFeedback("已恢复 3 个内置插件（番茄钟增强 / 剪贴板自动分类 / 每日一言）")
        }
    }

    fun openCreateScriptDialog() {
        showCreateDialog.value = true
    }

    fun dismissCreateScriptDialog() {
        showCreateDialog.value = false
    }

    /**
     * A blank name is rejected before any coroutine starts. The name, description and script are
     * trimmed, and an empty description falls back to a default text.
     */
    fun registerScriptPlugin(name: String, description: String, scriptContent: String, onFeedback: (String) -> Unit) {
        val pluginName = name.trim()
        if (pluginName.isEmpty()) {
            onFeedback("插件名称不能为空")
            return
        }
        viewModelScope.launch {
            // The id keeps the first 8 characters of a random UUID, for example "script.1a2b3c4d",
            // and the same id also forms entryPoint.
            val pluginId = "script.${UUID.randomUUID().toString().take(8)}"
            when (
                val result = pluginRepository.upsertPlugin(
                    PluginInfo(
                        id = pluginId,
                        name = pluginName,
                        version = "0.1.0-dsl",
                        description = description.trim().ifBlank { "受限声明式脚本描述插件（白名单安全动作）" },
                        entryPoint = "dsl://$pluginId",
                        isEnabled = true,
                        installedAt = System.currentTimeMillis(),
                        permissions = listOf("restricted.dsl", "notes.write"),
                        pluginType = PluginType.SCRIPT_DESCRIPTOR,
                        isBuiltIn = false,
                        scriptContent = scriptContent.trim(),
                    ),
                )
            ) {
                is AppResult.Success -> {
                    // The dialog closes only on success, so after an error it stays open with the
                    // user's input.
                    showCreateDialog.value = false
                    onFeedback("已安装受限脚本描述插件「$pluginName」")
                }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun togglePlugin(pluginId: String, enabled: Boolean, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // The feedback text follows the requested flag, not a value read back from the
            // repository.
            when (val result = pluginRepository.setPluginEnabled(pluginId, enabled)) {
                is AppResult.Success -> onFeedback(if (enabled) "已启用插件" else "已禁用插件")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun uninstallPlugin(plugin: PluginInfo, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = pluginRepository.deletePlugin(plugin.id)) {
                is AppResult.Success -> {
                    // Only output from the removed plugin is cleared, so the screen stops showing
                    // results for a plugin that no longer exists; output from other plugins is
                    // kept.
                    if (lastOutput.value?.pluginId == plugin.id) {
                        lastOutput.value = null
                    }
                    // Built-in plugins get an extra hint that they can be brought back by
                    // restoring.
                    onFeedback("已卸载插件「${plugin.name}」${if (plugin.isBuiltIn) "（可随时点击恢复内置插件）" else ""}")
                }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    /**
     * A successful run replaces lastOutput even when it came from a different plugin.
     */
    fun runPlugin(plugin: PluginInfo, params: Map<String, String> = emptyMap(), onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = pluginHost.executePlugin(plugin, params)) {
                is AppResult.Success -> {
                    lastOutput.value = result.data
                    onFeedback("${plugin.name} 运行完成")
                }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun probeDynamicLoader(onFeedback: (String) -> Unit) {
        // Runs synchronously with a fixed package path; only an Error result produces feedback, so
        // success stays silent.
        val result = DynamicPluginLoaderSkeleton.inspectExternalPackage("siqi-external://sample-plugin.dex")
        if (result is AppResult.Error) {
            onFeedback(result.error.message)
        }
    }
}
