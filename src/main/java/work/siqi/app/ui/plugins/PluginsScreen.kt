/*
 * Renders the plugin management screen from a PluginsViewModel's UI state and sends every user
 * action back to that view model, passing onShowMessage along so the view model can report
 * results. PluginsScreen chooses between loading, error and list content, then draws each plugin
 * through PluginCardItem, whose callbacks are already bound to that plugin. Two dialogs sit
 * outside the list. The uninstall confirmation is driven by local pendingUninstall state, and the
 * script-plugin dialog is driven by the view model's showCreateScriptDialog flag.
 * CreateScriptPluginDialog keeps its form fields locally and hands them over only on confirm.
 */
package work.siqi.app.ui.plugins

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Extension
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material.icons.rounded.Science
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.plugin.PluginExecutionOutput
import work.siqi.app.domain.model.PluginInfo
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiErrorState
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * 插件管理：顶栏、插件列表（启停+能力详情+参数运行）、结果回显与脚本插件创建对话框。
 */
@Composable
fun PluginsScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    viewModel: PluginsViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so on resume the screen recomposes
    // from the latest emitted state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The uninstall target is held in composition rather than in the view model; remember keeps it
    // across recompositions but not across activity recreation. A non-null value is what shows the
    // confirmation dialog further down.
    var pendingUninstall by remember { mutableStateOf<PluginInfo?>(null) }

    Column(modifier = Modifier.fillMaxSize()) {
        // The subtitle count reads state.plugins.size directly, so it shows whatever list the
        // state holds, even while loading or in the error state.
        SiqiTopBar(
            title = "插件管理系统",
            subtitle = "PluginHost · 已安装 ${state.plugins.size} 个插件",
            onNavigateBack = onNavigateBack,
            actions = {
                IconButton(onClick = { viewModel.restoreBuiltInPlugins(onShowMessage) }) {
                    Icon(Icons.Rounded.Restore, contentDescription = "恢复内置")
                }
                IconButton(onClick = { viewModel.openCreateScriptDialog() }) {
                    Icon(Icons.Rounded.Add, contentDescription = "创建脚本插件")
                }
            },
        )

        // Branch order matters: isLoading is tested first, so a stale errorMessage stays hidden
        // while loading. The list only appears when neither applies. Retry in the error state
        // calls restoreBuiltInPlugins, the same action as the restore icon in the top bar.
        when {
            state.isLoading -> SiqiLoadingState(message = "正在读取 PluginHost 插件清单…")
            // state is a delegated local, so errorMessage cannot be smart-cast after the null
            // check; the elvis only satisfies the non-null parameter type.
            state.errorMessage != null -> SiqiErrorState(
                message = state.errorMessage ?: "",
                onRetry = { viewModel.restoreBuiltInPlugins(onShowMessage) },
            )

            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The toolbar is always the first list item, ahead of the output card, and gets
                // the view model itself rather than individual callbacks.
                item { PluginToolbar(viewModel = viewModel, onShowMessage = onShowMessage) }

                // The output card exists only while lastOutput is non-null, so it appears and
                // disappears between the toolbar and the header without shifting the keyed plugin
                // items.
                state.lastOutput?.let { output ->
                    item { PluginOutputCard(output = output) }
                }

                item {
                    PluginListHeader(viewModel = viewModel, onShowMessage = onShowMessage)
                }

                // The header is emitted whether or not plugins exist; only the body switches
                // between the empty card and the plugin rows.
                if (state.plugins.isEmpty()) {
                    item {
                        EmptyPluginsCard(viewModel = viewModel, onShowMessage = onShowMessage)
                    }
                } else {
                    // Keying by plugin.id ties each row's composition state and scroll position to
                    // the plugin rather than its index. Ids must be unique within the list,
                    // because LazyColumn throws on duplicate keys.
                    items(
                        items = state.plugins,
                        key = { plugin -> plugin.id },
                    ) { plugin ->
                        PluginCardItem(
                            plugin = plugin,
                            onToggle = { enabled ->
                                viewModel.togglePlugin(
                                    pluginId = plugin.id,
                                    enabled = enabled,
                                    onFeedback = onShowMessage,
                                )
                            },
                            onRun = { params ->
                                viewModel.runPlugin(
                                    plugin = plugin,
                                    params = params,
                                    onFeedback = onShowMessage,
                                )
                            },
                            onRequestUninstall = { pendingUninstall = plugin },
                        )
                    }
                }

                // This trailing spacer takes the height of the navigation bar inset, so the last
                // card can scroll clear of the system bar.
                item { Spacer(Modifier.navigationBarsPadding()) }
            }
        }
    }

    // pendingUninstall is cleared before uninstallPlugin runs, which closes the dialog at once.
    // The call still receives the plugin through the captured target. The extra reinstall hint is
    // appended only when target.isBuiltIn is true.
    pendingUninstall?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingUninstall = null },
            confirmButton = {
                Button(
                    onClick = {
                        pendingUninstall = null
                        viewModel.uninstallPlugin(target, onShowMessage)
                    },
                ) {
                    // The contentDescription is null because the adjacent "确认卸载" text already
                    // labels the button.
                    Icon(Icons.Rounded.CheckCircle, null)
                    // Horizontal padding of 2dp on an empty Spacer leaves a 4dp gap between icon
                    // and text.
                    Spacer(Modifier.padding(horizontal = 2.dp))
                    Text("确认卸载")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { pendingUninstall = null },
                ) { Text("取消") }
            },
            title = { Text("确认卸载运行时插件") },
            text = {
                Text(
                    text = "确定要卸载「${target.name}」（${target.id}）吗？" +
                        if (target.isBuiltIn) "内置插件卸载后可随时通过顶部「恢复」按钮重新安装。" else "",
                )
            },
        )
    }

    // The screen never hides this dialog itself; both cancel and create go through the view model,
    // and visibility follows showCreateScriptDialog in its state.
    if (state.showCreateScriptDialog) {
        CreateScriptPluginDialog(
            onDismiss = viewModel::dismissCreateScriptDialog,
            onCreate = { name, description, script ->
                viewModel.registerScriptPlugin(
                    name = name,
                    description = description,
                    scriptContent = script,
                    onFeedback = onShowMessage,
                )
            },
        )
    }
}

/**
 * FlowRow, used for the permission labels, requires opting in to ExperimentalLayoutApi.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PluginCardItem(
    plugin: PluginInfo,
    onToggle: (Boolean) -> Unit,
    onRun: (Map<String, String>) -> Unit,
    onRequestUninstall: () -> Unit,
) {
    // The list has no content padding, so this 16dp horizontal padding is what insets each card
    // from the screen edges.
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        SiqiPanel {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1f gives the name block all width left over after the Switch, which
                    // keeps the Switch pinned to the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(plugin.name, style = MaterialTheme.typography.titleSmall)
                            SiqiStatusTag(plugin.pluginType.displayName)
                        }
                        Text(
                            text = "ID: ${plugin.id} · v${plugin.version}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
                        )
                    }
                    // The switch is controlled: checked comes from plugin.isEnabled, so it only
                    // changes position once onToggle leads to new state with the updated flag.
                    Switch(checked = plugin.isEnabled, onCheckedChange = onToggle)
                }
                Text(plugin.description, style = MaterialTheme.typography.bodySmall)
                Text(
                    text = "入口：${plugin.entryPoint}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
                )
                // The permission row is skipped entirely when the list is empty. Each permission
                // is rendered with toString, so its text depends on that type's toString.
                if (plugin.permissions.isNotEmpty()) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        plugin.permissions.forEach { permission ->
                            Text(text = permission.toString(), style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Built-in plugins get preset parameter shortcuts; others run without parameters.
                    when (plugin.id) {
                        "builtin.pomodoro_boost" -> {
                            // Every run button is disabled while the plugin is disabled, so no
                            // parameters can be sent to a disabled plugin from this card. Each
                            // button passes a fixed string map that runPlugin receives unchanged.
                            OutlinedButton(
                                onClick = { onRun(mapOf("preset" to "deep")) },
                                enabled = plugin.isEnabled,
                            ) { Text("深度专注") }
                            OutlinedButton(
                                onClick = { onRun(mapOf("preset" to "sprint", "start" to "true")) },
                                enabled = plugin.isEnabled,
                            ) { Text("冲刺并开始") }
                        }

                        "builtin.daily_quote" -> {
                            // The primary action gets a filled Button and the secondary one an
                            // outlined button, matching the pomodoro pair's visual order.
                            Button(
                                onClick = { onRun(mapOf("next" to "true")) },
                                enabled = plugin.isEnabled,
                            ) { Text("换一句") }
                            OutlinedButton(
                                onClick = { onRun(mapOf("save_note" to "true")) },
                                enabled = plugin.isEnabled,
                            ) { Text("存为笔记") }
                        }

                        else -> Button(
                            onClick = { onRun(emptyMap()) },
                            enabled = plugin.isEnabled,
                        ) { Text("运行") }
                    }
                    // The weighted spacer pushes the delete icon to the far right, whether the row
                    // holds one run button or two.
                    Spacer(Modifier.weight(1f))
                    // Tapping delete only records this plugin as pendingUninstall in the parent;
                    // nothing is removed until the dialog is confirmed.
                    IconButton(onClick = onRequestUninstall) {
                        Icon(Icons.Rounded.Delete, contentDescription = "卸载")
                    }
                }
            }
        }
    }
}

/**
 * Collects a name, a description and a raw script, and reports them through onCreate without
 * closing itself.
 */
@Composable
private fun CreateScriptPluginDialog(
    onDismiss: () -> Unit,
    onCreate: (name: String, description: String, script: String) -> Unit,
) {
    // The fields start with example values. Because the dialog leaves composition whenever the
    // flag is false, these remembered values reset to the defaults each time it reopens.
    var name by remember { mutableStateOf("一键晨间笔记脚本") }
    var description by remember { mutableStateOf("受限声明式脚本描述示例：调用白名单 save_note 动作") }
    // The default script is line-based key=value text with a leading # comment line. The dialog
    // neither parses nor validates it and passes the text through exactly as typed.
    var script by remember {
        mutableStateOf(
            "# 受限声明式脚本（仅支持 save_note / daily_quote / classify_clipboard）\n" +
                "action=save_note\n" +
                "title=今日计划模板\n" +
                "content=1. 核对核心目标 2. 专注完成首要任务 3. 晚间复盘\n" +
                "tags=脚本插件,计划",
        )
    }
    // Confirm sends the current values with no trimming or blank checks, so an empty name or
    // script still reaches registerScriptPlugin.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onCreate(name, description, script) },
            ) { Text("注册脚本插件") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("创建受限声明式脚本插件") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // singleLine keeps the name on one line, and the Enter key does not insert a
                // newline.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("名称") },
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("描述") },
                )
                // minLines = 5 reserves room for several key=value lines, and the monospace style
                // keeps keys and values aligned.
                OutlinedTextField(
                    value = script,
                    onValueChange = { script = it },
                    minLines = 5,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    label = { Text("脚本内容（键值对）") },
                )
            }
        },
    )
}

/**
 * First list item: states what PluginHost runs and offers creating a script plugin and probing an
 * external package, which the skeleton loader always refuses with its capability notice.
 */
@Composable
private fun PluginToolbar(
    viewModel: PluginsViewModel,
    onShowMessage: (String) -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        SiqiPanel {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("PluginHost 运行时", style = MaterialTheme.typography.titleSmall)
                Text(
                    text = "仅运行内置真实插件与受限声明式脚本（Safe DSL）；外部 DEX/JS 动态加载待完善，不会加载任何第三方代码。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { viewModel.openCreateScriptDialog() }) {
                        Icon(Icons.Rounded.Add, contentDescription = null)
                        Spacer(Modifier.padding(horizontal = 2.dp))
                        Text("脚本插件")
                    }
                    OutlinedButton(onClick = { viewModel.probeDynamicLoader(onShowMessage) }) {
                        Icon(Icons.Rounded.Science, contentDescription = null)
                        Spacer(Modifier.padding(horizontal = 2.dp))
                        Text("探测动态加载")
                    }
                }
            }
        }
    }
}

/** Output of the last successful run: its title, the summary text and the extras as tags. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PluginOutputCard(output: PluginExecutionOutput) {
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        SiqiPanel {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(output.title, style = MaterialTheme.typography.titleSmall)
                Text(
                    text = "来源：${output.pluginId}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
                )
                Text(output.summary, style = MaterialTheme.typography.bodySmall)
                if (output.extras.isNotEmpty()) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        output.extras.forEach { extra -> SiqiStatusTag(extra) }
                    }
                }
            }
        }
    }
}

/** Section header above the plugin rows, with the restore-built-ins action. */
@Composable
private fun PluginListHeader(
    viewModel: PluginsViewModel,
    onShowMessage: (String) -> Unit,
) {
    SiqiSectionHeader(
        title = "已安装插件",
        actionLabel = "恢复内置插件",
        onAction = { viewModel.restoreBuiltInPlugins(onShowMessage) },
    )
}

/** Shown in place of the rows when no plugin is installed. */
@Composable
private fun EmptyPluginsCard(
    viewModel: PluginsViewModel,
    onShowMessage: (String) -> Unit,
) {
    SiqiEmptyState(
        title = "暂无已安装插件",
        description = "可一键恢复番茄钟增强、剪贴板自动分类与每日一言 3 个内置插件，或创建受限脚本插件。",
        icon = Icons.Rounded.Extension,
        actionLabel = "恢复内置插件",
        onAction = { viewModel.restoreBuiltInPlugins(onShowMessage) },
    )
}
