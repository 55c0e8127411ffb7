/*
 * Renders the root tools screen: a top bar, a banner showing the root check result, a scrollable
 * tab row, and one of six tab bodies picked by state.selectedTab. Everything shown comes from one
 * RootUiState collected from RootViewModel.uiState. The composables only read that state and pass
 * user input back through view-model callbacks, so every change to data goes through the view
 * model. Privileged actions such as running a shell command, freezing a package, saving hosts or
 * toggling a boot receiver go through request* calls, which may set pendingAction. When
 * pendingAction is set, a confirmation dialog appears; its confirm button calls
 * confirmPendingAction and its dismiss calls dismissPendingAction. Clearing the audit log uses its
 * own local flag and dialog instead.
 */
package work.siqi.app.ui.root

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import work.siqi.app.core.RootCheckState
import work.siqi.app.core.root.BootReceiverInfo
import work.siqi.app.core.root.ManagedPackageInfo
import work.siqi.app.core.root.RootCommandPolicyDecision
import work.siqi.app.domain.model.RootAuditStatus
import work.siqi.app.ui.theme.SiqiActionRow
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiListCard
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * Entry composable for the screen. onShowMessage is passed into the view-model calls so they can
 * report results themselves, and viewModel defaults to the Hilt instance scoped to the current
 * navigation entry.
 */
@Composable
fun RootScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    viewModel: RootViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and each
    // new emission recomposes every branch below that reads state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The flag lives only in this composition. Because it uses remember rather than
    // rememberSaveable, an open clear-audit dialog closes after a configuration change.
    var showClearAuditConfirm by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize()) {
        // The subtitle shows "checking" text while status is still null and switches to the
        // state's displayName once a result arrives.
        SiqiTopBar(
            title = "Root 高级工具中心",
            subtitle = state.status?.let { "当前状态：${it.state.displayName}" } ?: "检测 Root 环境中…",
            onNavigateBack = onNavigateBack,
            actions = {
                IconButton(
                    onClick = {
                        viewModel.refreshAll()
                        onShowMessage("已重新执行 su / Magisk 与 `su -c id` 校验")
                    }
                ) {
                    // The refresh action calls refreshAll and shows its message right after that
                    // call returns, whatever the new check later reports.
                    Icon(Icons.Outlined.Refresh, contentDescription = "重新检测 Root")
                }
            }
        )

        // While loading, the spinner replaces the whole body, including the banner and the tab
        // row, so no tab content or controls are reachable until the check finishes.
        if (state.isLoading) {
            SiqiLoadingState(description = "正在检测 su 路径、Magisk 与 uid=0 权限…")
        } else {
            // During execution the progress bar sits above the banner, and the current tab stays
            // on screen under it.
            if (state.isExecuting) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // 全局 Root 环境状态横幅
            RootStatusHeaderBanner(state = state)

            // selectedTabIndex is the enum ordinal, and the tabs are emitted by iterating entries
            // in declaration order, so index and tab stay matched even if RootToolTab is
            // reordered.
            ScrollableTabRow(
                selectedTabIndex = state.selectedTab.ordinal,
                edgePadding = 12.dp
            ) {
                // Each tab only calls selectTab; the visible body changes when the view model
                // publishes a new selectedTab.
                RootToolTab.entries.forEach { tab ->
                    Tab(
                        selected = state.selectedTab == tab,
                        onClick = { viewModel.selectTab(tab) },
                        text = { rootToolTabText(tab) }
                    )
                }
            }

            // The when is exhaustive over RootToolTab. A new entry needs a branch here as well as
            // a label in rootToolTabText.
            when (state.selectedTab) {
                // onExecute calls requestExecuteShell rather than running anything directly, so
                // whether the command runs at once, asks for confirmation, or is refused is
                // decided in the view model.
                RootToolTab.SHELL -> RootShellTab(
                    state = state,
                    onInputChange = viewModel::onShellInputChange,
                    onExecute = { viewModel.requestExecuteShell(onShowMessage) }
                )

                // The second lambda argument is the target disabled state, not the current one.
                // The row passes pkg.isEnabled, so an enabled package targets disabled; the view
                // model takes the target enabled state, hence the negation below.
                RootToolTab.PACKAGES -> RootPackagesTab(
                    state = state,
                    onQueryChange = viewModel::onPackageQueryChange,
                    onToggleSystemOnly = viewModel::toggleSystemPackagesOnly,
                    onToggle = { pkg, disable -> viewModel.requestTogglePackage(pkg, !disable, onShowMessage) }
                )

                // Reload on this tab calls the same refreshAll as the top-bar button instead of a
                // hosts-only reload.
                RootToolTab.HOSTS -> RootHostsTab(
                    state = state,
                    onContentChange = viewModel::onHostsContentChange,
                    onSave = { viewModel.requestSaveHosts(onShowMessage) },
                    onRefresh = { viewModel.refreshAll() }
                )

                // As with packages, the Boolean passed to onToggle is the disabled state the
                // receiver should end up in, negated for the view model.
                RootToolTab.BOOT -> RootBootTab(
                    state = state,
                    onQueryChange = viewModel::onBootQueryChange,
                    onToggle = { receiver, disable -> viewModel.requestToggleBootReceiver(receiver, !disable, onShowMessage) }
                )

                // The hardware tab receives no callbacks, so nothing in it can start a write.
                RootToolTab.HARDWARE -> RootHardwareReadOnlyTab(state = state)
                // onClear only raises the local flag. The real clear runs from the confirmation
                // dialog further down.
                RootToolTab.AUDIT -> RootAuditLogTab(
                    state = state,
                    onClear = { showClearAuditConfirm = true }
                )
            }
        }
    }

    // 待确认操作的二次确认弹窗
    state.pendingAction?.let { pending ->
        AlertDialog(
            onDismissRequest = { viewModel.dismissPendingAction() },
            icon = { Icon(Icons.Outlined.Warning, contentDescription = null, tint = MaterialTheme.colorScheme.error) },
            title = { Text(pending.title) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The message comes first and commandPreview follows in monospace on a tinted
                    // block, so the user confirms the literal command text and not just a
                    // description.
                    Text(pending.message, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        pending.commandPreview,
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .padding(8.dp)
                    )
                }
            },
            confirmButton = {
                Button(onClick = { viewModel.confirmPendingAction(onShowMessage) }) { Text("确认执行") }
            },
            dismissButton = { TextButton(onClick = { viewModel.dismissPendingAction() }) { Text("取消") } }
        )
    }

    // Confirm lowers the flag before calling clearAuditLogs, so the dialog closes at once,
    // independent of how long the clear takes.
    if (showClearAuditConfirm) {
        AlertDialog(
            onDismissRequest = { showClearAuditConfirm = false },
            title = { Text("清空审计日志？") },
            text = { Text("将清空本地 Room 审计数据库中的全部 Root 操作记录（含拦截/执行/系统动作），此操作不可恢复。") },
            confirmButton = {
                Button(
                    onClick = {
                        showClearAuditConfirm = false
                        viewModel.clearAuditLogs(onShowMessage)
                    }
                ) { Text("清空") }
            },
            dismissButton = { TextButton(onClick = { showClearAuditConfirm = false }) { Text("取消") } }
        )
    }
}

// ------------------------------------------------------------------
// Root 状态横幅
// ------------------------------------------------------------------

@Composable
private fun RootStatusHeaderBanner(state: RootUiState) {
    // ROOTED maps to the primary palette and UNKNOWN to tertiary. Every other state, and a null
    // status, falls to error; for example, status == null gives errorContainer with the tag text
    // "未知".
    val containerColor = when (state.status?.state) {
        RootCheckState.ROOTED -> MaterialTheme.colorScheme.primaryContainer
        RootCheckState.UNKNOWN -> MaterialTheme.colorScheme.tertiaryContainer
        else -> MaterialTheme.colorScheme.errorContainer
    }
    // These branches must mirror the container mapping above so each tag pairs a container color
    // with its matching on-color.
    val contentColor = when (state.status?.state) {
        RootCheckState.ROOTED -> MaterialTheme.colorScheme.onPrimaryContainer
        RootCheckState.UNKNOWN -> MaterialTheme.colorScheme.onTertiaryContainer
        else -> MaterialTheme.colorScheme.onErrorContainer
    }
    // The outer padded column only spaces the panel away from the screen edges and the tab row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        SiqiPanel {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // This row holds the icon, the fixed title and the status tag. The tag reads the
                // same nullable status as the color choice, so both fall back together.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Outlined.AdminPanelSettings, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    Text("Root 环境校验", style = MaterialTheme.typography.titleSmall)
                    SiqiStatusTag(
                        text = state.status?.state?.displayName ?: "未知",
                        containerColor = containerColor,
                        contentColor = contentColor
                    )
                }
                // summary falls back to "not yet checked" text, which the banner can show only if
                // status is still null after loading has finished.
                Text(
                    state.status?.summary ?: "尚未完成检测",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The branch depends on isRooted, not on status.state. The downgrade notice is
                // shown whenever the view model reports no uid=0 confirmation, whatever label the
                // tag shows.
                if (!state.isRooted) {
                    Text(
                        "降级说明：当前未通过 `su -c id` (uid=0) 验证，所有提权写入/冻结/Shell 按钮已置灰，仅保留只读信息查看与高危命令拦截审计；绝不伪造 Root 执行结果。",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error
                    )
                } else {
                    // orEmpty on both parts keeps a null status or null path list from printing
                    // "null". Paths are joined with ", ", so two detected paths show as "a, b".
                    Text(
                        "uid 校验输出：${state.status?.uidCheckOutput.orEmpty()} · su 路径：${state.status?.detectedPaths?.joinToString(", ").orEmpty()}",
                        style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
    }
}

// ------------------------------------------------------------------
// Shell 终端页
// ------------------------------------------------------------------

@Composable
private fun RootShellTab(
    state: RootUiState,
    onInputChange: (String) -> Unit,
    onExecute: () -> Unit
) {
    // shellPolicy is the view model's classification of the current input. The when covers all
    // three cases of the sealed decision, and only Blocked carries a reason to show.
    val policy = state.shellPolicy
    val policyHint = when (policy) {
        RootCommandPolicyDecision.SafeWhitelist -> "安全等级：只读白名单（已 Root 可直接执行）"
        is RootCommandPolicyDecision.RequiresConfirmation -> "安全等级：非白名单命令（执行前需二次确认）"
        is RootCommandPolicyDecision.Blocked -> "安全拦截：${policy.reason}（点击执行将被拦截并记录审计）"
    }
    // The color uses the same three cases as the hint text: primary for whitelisted, tertiary for
    // needs-confirmation, and error for blocked.
    val hintColor = when (policy) {
        RootCommandPolicyDecision.SafeWhitelist -> MaterialTheme.colorScheme.primary
        is RootCommandPolicyDecision.RequiresConfirmation -> MaterialTheme.colorScheme.tertiary
        is RootCommandPolicyDecision.Blocked -> MaterialTheme.colorScheme.error
    }
    // A LazyColumn is used so that long command output further down can scroll with the input
    // panel.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            SiqiPanel {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Outlined.Terminal, contentDescription = null)
                        Text("Root 终端（su -c）", style = MaterialTheme.typography.titleMedium)
                    }
                    Text(
                        "本终端所有执行均通过 `su -c \"...\"`；已内置只读白名单（无需二次确认），非白名单命令执行前会弹窗二次确认，危险字符/危险命令将被拦截并写入审计日志，任何执行结果均如实回显；未 Root 时执行按钮已置灰。",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        policyHint,
                        style = MaterialTheme.typography.labelSmall,
                        color = hintColor
                    )
                    // The field is disabled without root, so input cannot change unless the device
                    // is rooted. It grows from 2 to 5 lines before it scrolls internally.
                    OutlinedTextField(
                        value = state.shellInput,
                        onValueChange = onInputChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("命令（自动包裹为 su -c）") },
                        placeholder = { Text("例如：cat /proc/mounts / pm list packages -3 / ls /system/bin") },
                        minLines = 2,
                        maxLines = 5,
                        singleLine = false,
                        enabled = state.isRooted,
                        textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
                    )
                    SiqiActionRow {
                        // The button needs root, non-blank input, and no command already running,
                        // which stops a second submit while one is in progress. The policy does
                        // not gate the button, so a Blocked command can still be submitted and its
                        // handling is left to requestExecuteShell.
                        Button(
                            onClick = onExecute,
                            enabled = state.isRooted && state.shellInput.isNotBlank() && !state.isExecuting,
                            modifier = Modifier.weight(1f)
                        ) {
                            // The icon and spacer sit inside the button row and give the button
                            // its icon-plus-label layout.
                            Icon(Icons.Outlined.PlayArrow, contentDescription = null)
                            Spacer(Modifier.width(4.dp))
                            Text("执行命令")
                        }
                    }
                    // Without root, disabledReason from the view model explains why. A fixed
                    // fallback is shown when it is null.
                    if (!state.isRooted) {
                        Text(
                            state.disabledReason ?: "未 Root，功能已降级只读",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }

        item {
            // Clearing goes through the same onInputChange path as typing, so the policy is
            // recomputed. The button checks isNotEmpty rather than isNotBlank, so whitespace-only
            // input can still be cleared.
            TextButton(
                onClick = { onInputChange("") },
                enabled = state.shellInput.isNotEmpty()
            ) {
                Text("清空输入")
            }
        }

        // The result block appears only if there is an error or non-blank output. A run with an
        // exit code, empty output and a null error leaves this section hidden.
        if (state.lastShellError != null || state.lastShellOutput.isNotBlank()) {
            item {
                SiqiSectionHeader("最近一次执行结果")
                SiqiPanel {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surfaceContainerLow)
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The error line and the output lines are independent, so both can show
                        // together when a command fails and still produces output.
                        if (state.lastShellError != null) {
                            Text(
                                "执行错误：${state.lastShellError}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                        // The exit code line is tied to the output check. It shows "-" when the
                        // code is null, and it is not shown at all for empty output.
                        if (state.lastShellOutput.isNotBlank()) {
                            Text(
                                "退出码：${state.lastExitCode ?: "-"}",
                                style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
                                color = MaterialTheme.colorScheme.primary
                            )
                            Text(
                                state.lastShellOutput,
                                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                                color = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            }
        }
    }
}

// ------------------------------------------------------------------
// 系统包管理器
// ------------------------------------------------------------------

@Composable
private fun RootPackagesTab(
    state: RootUiState,
    onQueryChange: (String) -> Unit,
    onToggleSystemOnly: (Boolean) -> Unit,
    onToggle: (ManagedPackageInfo, Boolean) -> Unit
) {
    // The filtered list is memoized on packages, query and the system-only flag, and is recomputed
    // only when one of them changes. The query is trimmed and matched case-insensitively against
    // label or package name, then the result is capped at the first 120 matches; for example, "
    // com.android " becomes "com.android", and 300 hits would show 120 rows.
    val visible = remember(state.packages, state.packageQuery, state.showSystemPackagesOnly) {
        val query = state.packageQuery.trim()
        state.packages
            .filter { info ->
                (!state.showSystemPackagesOnly || info.isSystemApp) &&
                    (query.isEmpty() ||
                        info.appLabel.contains(query, ignoreCase = true) ||
                        info.packageName.contains(query, ignoreCase = true))
            }
            .take(120)
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The query field writes straight back through onQueryChange. Filtering happens only
            // in the memoized block above, not in the view model.
            OutlinedTextField(
                value = state.packageQuery,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("搜索包名或应用名") },
                singleLine = true
            )
            // The two chips behave like radio buttons. Each passes an explicit value rather than
            // toggling, so tapping the chip that is already selected changes nothing.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = state.showSystemPackagesOnly,
                    onClick = { onToggleSystemOnly(true) },
                    label = { Text("系统应用") }
                )
                FilterChip(
                    selected = !state.showSystemPackagesOnly,
                    onClick = { onToggleSystemOnly(false) },
                    label = { Text("全部应用") }
                )
            }
            // This notice appears only without root and shows the view model's disabledReason next
            // to the fixed prefix.
            if (!state.isRooted) {
                Text(
                    "无 Root 时冻结/解冻按钮置灰：${state.disabledReason}",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by packageName so each row keeps its identity when the list is
            // filtered. Lazy-list keys must be unique, which holds as long as each package appears
            // only once.
            items(visible, key = { it.packageName }) { pkg ->
                SiqiListCard(
                    title = pkg.appLabel,
                    subtitle = pkg.packageName,
                    trailing = if (pkg.isSystemApp) "系统应用" else "用户应用",
                    supporting = "禁用状态：${if (!pkg.isEnabled) "已禁用" else "启用中"}",
                    leadingMarker = {
                        SiqiStatusTag(
                            text = if (!pkg.isEnabled) "OFF" else "ON",
                            containerColor = if (!pkg.isEnabled) {
                                // A disabled package uses the error palette and an enabled one the
                                // primary palette, matching the OFF/ON text in the tag.
                                MaterialTheme.colorScheme.errorContainer
                            } else {
                                MaterialTheme.colorScheme.primaryContainer
                            },
                            contentColor = if (!pkg.isEnabled) {
                                MaterialTheme.colorScheme.onErrorContainer
                            } else {
                                MaterialTheme.colorScheme.onPrimaryContainer
                            }
                        )
                    },
                    actions = {
                        OutlinedButton(
                            onClick = { onToggle(pkg, pkg.isEnabled) },
                            enabled = state.isRooted && !state.isExecuting
                        ) {
                            // The label names the action a tap will take: a disabled package
                            // offers unfreeze, and an enabled one offers freeze. The button is
                            // greyed out without root or while a command runs.
                            Text(if (!pkg.isEnabled) "解冻" else "冻结")
                        }
                    }
                )
            }
        }
    }
}

// ------------------------------------------------------------------
// /etc/hosts 编辑页
// ------------------------------------------------------------------

@Composable
private fun RootHostsTab(
    state: RootUiState,
    onContentChange: (String) -> Unit,
    onSave: () -> Unit,
    onRefresh: () -> Unit
) {
    // The hosts page is a LazyColumn so the tall editor and the buttons below it can scroll
    // together.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            SiqiPanel {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // This header panel is static apart from the no-root notice, which appears
                    // only when isRooted is false.
                    Text("/etc/hosts 直接编辑（内置空白行/注释/重复项检测）", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "本页已在系统侧预先校验只读状态；保存动作需二次确认，执行通过 `printf content > /etc/hosts` 写入，并同步记录审计日志。非 Root 以只读降级展示，不伪造提权结果。",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Without root, the editor below and the save button are both disabled, and
                    // this line states why.
                    if (!state.isRooted) {
                        Text(
                            "无 Root 时修改/保存不可用。",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }

        item {
            // The whole file is edited as one string held in hostsContent, and each keystroke goes
            // back through onContentChange. The field shows 16 lines and grows to 32 before it
            // scrolls internally.
            OutlinedTextField(
                value = state.hostsContent,
                onValueChange = onContentChange,
                modifier = Modifier.fillMaxWidth(),
                minLines = 16,
                maxLines = 32,
                label = { Text("/etc/hosts 内容") },
                enabled = state.isRooted,
                textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
            )
        }

        // The status line is added as its own list item only when the view model provides a
        // message. Otherwise it takes up no space.
        state.hostsStatusMessage?.let { message ->
            item {
                Text(
                    message,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }

        item {
            SiqiActionRow {
                // Save needs root, the hostsEditable flag from the view model, and no command
                // running. The click only calls requestSaveHosts, which goes through the
                // pending-action dialog.
                Button(
                    onClick = onSave,
                    enabled = state.isRooted && state.hostsEditable && !state.isExecuting,
                    modifier = Modifier.weight(1f)
                ) {
                    Icon(Icons.Outlined.Save, contentDescription = null)
                    Spacer(Modifier.width(4.dp))
                    Text("保存 /etc/hosts")
                }
                // Reload has no enabled condition, so it works without root and during execution.
                // It triggers the full refreshAll.
                OutlinedButton(
                    onClick = onRefresh,
                    modifier = Modifier.weight(1f)
                ) {
                    Icon(Icons.Outlined.Refresh, contentDescription = null)
                    Spacer(Modifier.width(4.dp))
                    Text("重新加载")
                }
            }
        }
    }
}

// ------------------------------------------------------------------
// 自启组件管理页
// ------------------------------------------------------------------

@Composable
private fun RootBootTab(
    state: RootUiState,
    onQueryChange: (String) -> Unit,
    onToggle: (BootReceiverInfo, Boolean) -> Unit
) {
    // The receiver filter is memoized on the list and the query, trims the query, and matches
    // label or componentFullName case-insensitively. Unlike the package list, it applies no row
    // cap.
    val visible = remember(state.bootReceivers, state.bootQuery) {
        val query = state.bootQuery.trim()
        state.bootReceivers.filter { info ->
            query.isEmpty() ||
                info.appLabel.contains(query, ignoreCase = true) ||
                info.componentFullName.contains(query, ignoreCase = true)
        }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            OutlinedTextField(
                value = state.bootQuery,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("搜索已安装应用或组件") },
                singleLine = true
            )
            // The count is the total number of receivers, not the filtered one. With 40 receivers
            // and a query matching 3, the text still says 40.
            Text(
                "共检测到 ${state.bootReceivers.size} 个 BOOT_COMPLETED 广播接收器${if (!state.isRooted) "（未 Root，修改按钮已置灰）" else ""}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // The same empty state covers both an empty source list and a query that filters out every
        // receiver.
        if (visible.isEmpty()) {
            SiqiEmptyState(
                title = "暂无匹配的自启组件",
                description = "未能匹配到 BOOT_COMPLETED 广播接收器，或受当前系统包可见性策略限制。"
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // componentFullName is the lazy-list key, so each receiver component must appear
                // only once in bootReceivers.
                items(visible, key = { it.componentFullName }) { info ->
                    SiqiListCard(
                        title = info.appLabel,
                        subtitle = info.componentFullName,
                        trailing = "BOOT_COMPLETED",
                        supporting = "启用状态：${if (!info.isEnabled) "已禁用" else "已启用"}",
                        leadingMarker = {
                            SiqiStatusTag(
                                text = if (!info.isEnabled) "OFF" else "ON",
                                containerColor = if (!info.isEnabled) {
                                    // The color choice follows isEnabled in the same way as the
                                    // package rows.
                                    MaterialTheme.colorScheme.errorContainer
                                } else {
                                    MaterialTheme.colorScheme.primaryContainer
                                },
                                contentColor = if (!info.isEnabled) {
                                    MaterialTheme.colorScheme.onErrorContainer
                                } else {
                                    MaterialTheme.colorScheme.onPrimaryContainer
                                }
                            )
                        },
                        actions = {
                            OutlinedButton(
                                onClick = { onToggle(info, info.isEnabled) },
                                enabled = state.isRooted && !state.isExecuting
                            ) {
                                // The label is the action a tap performs: disabled shows enable,
                                // and enabled shows disable.
                                Text(if (!info.isEnabled) "启用" else "禁用")
                            }
                        }
                    )
                }
            }
        }
    }
}

// ------------------------------------------------------------------
// CPU 核心调度 / 电池节点（只读展示）
// ------------------------------------------------------------------

@Composable
private fun RootHardwareReadOnlyTab(state: RootUiState) {
    // Both the CPU cores and the battery nodes sit in one LazyColumn, with plain header items
    // between the two keyed groups.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            SiqiSectionHeader("CPU 核心调度状态（只读 · /sys/.../cpufreq）")
        }
        // All keys in a LazyColumn share one namespace. The "cpu_" prefix keeps core keys apart
        // from the battery keys, which are nodePath strings.
        items(state.cpuCores, key = { "cpu_${it.coreIndex}" }) { core ->
            SiqiListCard(
                title = "核心 ${core.coreIndex} · ${core.governor}",
                subtitle = "当前频率：${core.currentFreqKhz} kHz",
                trailing = "min=${core.minFreqKhz} / max=${core.maxFreqKhz} kHz",
                supporting = if (core.availableGovernors.isEmpty()) "无可用调速器信息" else "可用调速器：${core.availableGovernors}",
                actions = {
                    SiqiStatusTag(
                        text = "只读",
                        containerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            )
        }

        item {
            SiqiSectionHeader("电池节点（只读 · /sys/class/power_supply/battery）")
        }
        // A readable node shows at most the first 40 characters of value, or "(空)" when the
        // value is empty. An unreadable node shows fixed "cannot read" text instead.
        items(state.batteryNodes, key = { it.nodePath }) { node ->
            SiqiListCard(
                title = node.label,
                subtitle = node.nodePath,
                trailing = if (node.readable) node.value.take(40).ifEmpty { "(空)" } else "无法读取",
                supporting = if (node.readable) "权限可读" else "节点不可读或路径不存在",
                actions = {
                    SiqiStatusTag(
                        text = if (node.readable) "只读" else "待机",
                        containerColor = if (node.readable) {
                            // A readable node gets the neutral surface palette and an unreadable
                            // one the error palette, following the same readable flag as the tag
                            // text.
                            MaterialTheme.colorScheme.surfaceContainerHighest
                        } else {
                            MaterialTheme.colorScheme.errorContainer
                        },
                        contentColor = if (node.readable) {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        } else {
                            MaterialTheme.colorScheme.onErrorContainer
                        }
                    )
                }
            )
        }

        // This trailing note is static and has no controls, so the tab stays read-only whether or
        // not the device is rooted.
        item {
            Text(
                "跳转入口说明：电池节点写入（如 charging_enabled）属隐藏功能，需复杂连招进入对应开发者页并二次确认，本处仅保留只读查看；非 Root 时全部只读展示不可修改。",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}

// ------------------------------------------------------------------
// Root 审计日志页（Room 持久化）
// ------------------------------------------------------------------

@Composable
private fun RootAuditLogTab(
    state: RootUiState,
    onClear: () -> Unit
) {
    // The formatter is created once per composition and reused for every row. The pattern has no
    // year, and it formats in the device's default time zone.
    val formatter = remember { SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA) }
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        // actionLabel is null when the list is empty, which hides the clear action, so onClear can
        // only be reached when there are records.
        SiqiSectionHeader(
            title = "Root 执行与拦截审计日志（Room 持久化，共 ${state.auditLogs.size} 条）",
            actionLabel = if (state.auditLogs.isNotEmpty()) "清空" else null,
            onAction = onClear
        )
        // With no records, the empty-state message replaces the list, so the list is never built
        // empty.
        if (state.auditLogs.isEmpty()) {
            SiqiEmptyState(
                title = "暂无审计记录",
                description = "所有 Root 命令执行、系统操作以及高危命令拦截记录都将自动写入本地数据库，绝不静默执行。",
                icon = Icons.Outlined.DeleteOutline
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by the log id, so ids must be unique within auditLogs.
                items(state.auditLogs, key = { it.id }) { log ->
                    SiqiListCard(
                        title = log.command,
                        subtitle = "时间：${formatter.format(Date(log.executedAt))}",
                        trailing = log.category,
                        supporting = if (log.status == RootAuditStatus.BLOCKED) "理由：${log.blockedReason.orEmpty()}" else null,
                        leadingMarker = {
                            SiqiStatusTag(
                                text = when (log.status) {
                                    // The when is exhaustive over RootAuditStatus. Adding a status
                                    // needs a new branch here and in both color mappings below.
                                    RootAuditStatus.SUCCEEDED -> "成功"
                                    RootAuditStatus.BLOCKED -> "拦截"
                                    RootAuditStatus.FAILED -> "失败"
                                },
                                containerColor = when (log.status) {
                                    // SUCCEEDED uses primary, BLOCKED uses error and FAILED uses
                                    // tertiary, so a blocked command stands out more than a failed
                                    // one.
                                    RootAuditStatus.SUCCEEDED -> MaterialTheme.colorScheme.primaryContainer
                                    RootAuditStatus.BLOCKED -> MaterialTheme.colorScheme.errorContainer
                                    RootAuditStatus.FAILED -> MaterialTheme.colorScheme.tertiaryContainer
                                },
                                contentColor = when (log.status) {
                                    RootAuditStatus.SUCCEEDED -> MaterialTheme.colorScheme.onPrimaryContainer
                                    RootAuditStatus.BLOCKED -> MaterialTheme.colorScheme.onErrorContainer
                                    RootAuditStatus.FAILED -> MaterialTheme.colorScheme.onTertiaryContainer
                                }
                            )
                        }
                    )
                    // The output excerpt appears under the card, inside the same lazy item, only
                    // for entries that were not blocked and have non-blank output. It is cut to
                    // the first 200 characters.
                    if (log.stdoutPreview.isNotBlank() && log.status != RootAuditStatus.BLOCKED) {
                        Text(
                            "输出摘要：${log.stdoutPreview.take(200)}",
                            style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun rootToolTabText(tab: RootToolTab) {
    Text(tab.label)
}
