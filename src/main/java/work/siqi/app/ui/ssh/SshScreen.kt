/*
 * Draws the SSH screen: a top bar, a three-tab row for hosts, terminal and SFTP, plus a host edit
 * dialog and a fingerprint confirmation dialog. Everything is driven by one SshUiState collected
 * from SshViewModel. The composables keep no state of their own beyond scroll positions; each tap
 * calls a model method, and most pass onShowMessage so the model can report results. Two document
 * pickers feed the model: one uploads a chosen file over SFTP, the other writes a key file URI
 * into the open host dialog. The dialogs are declared after the main Column so they draw over it,
 * and they stay visible until the model clears hostDialog or pendingFingerprint.
 */
package work.siqi.app.ui.ssh

import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.SshConnectionState
import work.siqi.app.core.ssh.SftpRemoteEntry
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.domain.model.SshAuthType
import work.siqi.app.domain.model.SshHostRecord
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiSectionCard
import work.siqi.app.ui.theme.SiqiThemeTokens
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * Root screen composable. onShowMessage is handed to every model call that can succeed or fail, so
 * feedback can be shown outside this screen.
 */
@Composable
fun SshScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    model: SshViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED. Each new
    // SshUiState recomposes the whole screen, and every child reads from this one snapshot.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // OpenDocument returns a null URI when the user cancels the picker, so the null check turns
    // cancel into a no-op instead of an upload.
    val uploadLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri != null) {
            // Reads the display name of the picked document. runCatching turns a provider
            // exception into null, and use closes the cursor even when moveToFirst finds no row.
            val name = runCatching {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
            }.getOrNull()
            // A null or blank display name falls back to a generated name, e.g. a whitespace-only
            // name becomes "upload_<current millis>.bin", so the upload always gets a non-blank
            // file name.
            model.uploadSftpFile(uri, name.orEmpty().ifBlank { "upload_${System.currentTimeMillis()}.bin" }, onShowMessage)
        }
    }
    // The key picker writes no file; it stores the content URI string as privateKeyPath through
    // the same transform-style update the dialog fields use.
    val keyFileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
    ) { uri ->
        if (uri != null) {
            // The transform copies the current dialog state, so every other field the user has
            // typed survives the key pick.
            model.updateHostDialog { current ->
                current.copy(privateKeyPath = uri.toString())
            }
        }
    }

    // imePadding lifts the whole column above the soft keyboard, which keeps the terminal input
    // row visible while typing.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The subtitle shows user@host:port once the model has a connected host, and otherwise
        // falls back to the display name of the connection state.
        SiqiTopBar(
            title = "SSH 远程终端",
            subtitle = uiState.connectedHost?.let { "已连接：${it.username}@${it.host}:${it.port}" }
                ?: "JSch 0.2.x · 状态：${uiState.connectionState.displayName}",
            onBack = onNavigateBack,
            actions = {
                if (uiState.connectionState == SshConnectionState.CONNECTED) {
                    // Disconnect is offered only in the CONNECTED state, so it cannot be tapped
                    // while a connection is still being made.
                    IconButton(onClick = { model.disconnect(onShowMessage) }) {
                        Icon(Icons.Outlined.CloudOff, contentDescription = "断开")
                    }
                }
                IconButton(onClick = { model.openCreateHostDialog() }) {
                    // Opens an empty host dialog; the same model call backs the create button on
                    // the hosts tab.
                    Icon(Icons.Outlined.Add, contentDescription = "添加主机")
                }
            },
        )

        // One thin progress bar covers both a running connection attempt and an SFTP directory
        // load, since both leave the user waiting.
        if (uiState.connectionState == SshConnectionState.CONNECTING || uiState.sftpLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // The selected index is the enum ordinal, and tabs are drawn in SshTab.entries order. The
        // indicator therefore lines up only as long as that order and the labels below stay in
        // step.
        TabRow(selectedTabIndex = uiState.selectedTab.ordinal) {
            SshTab.entries.forEach { tab ->
                Tab(
                    selected = uiState.selectedTab == tab,
                    onClick = { model.selectTab(tab) },
                    text = {
                        Text(
                            when (tab) {
                                // The when over SshTab is exhaustive, so a new enum entry will not
                                // compile until it is given a label here.
                                SshTab.HOSTS -> "主机管理"
                                SshTab.TERMINAL -> "终端"
                                SshTab.SFTP -> "SFTP"
                            },
                        )
                    },
                )
            }
        }

        // Only the selected tab is composed. Switching tabs drops the others from composition, so
        // their remembered scroll positions start over when they come back.
        when (uiState.selectedTab) {
            SshTab.HOSTS -> SshHostsTab(
                state = uiState,
                onCreateHost = { model.openCreateHostDialog() },
                onLoopbackTest = { model.openLoopbackTestDialog() },
                onConnect = { host -> model.connectHost(host, onShowMessage) },
                onEdit = { host -> model.openEditHostDialog(host) },
                onClearFingerprint = { host -> model.clearHostFingerprint(host, onShowMessage) },
                onDelete = { host -> model.deleteHost(host, onShowMessage) },
            )

            // The terminal tab gets the input text and all key shortcuts. History up and down
            // share one model call that takes a direction flag.
            SshTab.TERMINAL -> SshTerminalTab(
                state = uiState,
                onInputChange = model::onTerminalInputChange,
                onSend = { model.sendTerminalCommand(onShowMessage) },
                onHistoryUp = { model.navigateHistory(true) },
                onHistoryDown = { model.navigateHistory(false) },
                onCtrlC = { model.sendCtrlC(onShowMessage) },
                onTab = { model.sendTab(onShowMessage) },
                onClear = { model.clearTerminal() },
                onDisconnect = { model.disconnect(onShowMessage) },
            )

            // Refresh reloads the current remote path. Opening a directory entry loads its
            // fullPath, so browsing is a sequence of loads driven by the model.
            SshTab.SFTP -> SshSftpTab(
                state = uiState,
                onRefresh = { model.loadSftpDirectory(uiState.sftpCurrentPath, onShowMessage) },
                onParent = { model.navigateSftpParent(onShowMessage) },
                onOpenEntry = { entry -> model.loadSftpDirectory(entry.fullPath, onShowMessage) },
                onDownload = { entry -> model.downloadSftpFile(entry, onShowMessage) },
                onUpload = { uploadLauncher.launch(arrayOf("*/*")) },
            )
        }
    }

    // Any non-null hostDialog shows the editor. Edits go through updateHostDialog as copy
    // transforms, so the model stays the single owner of the dialog state.
    uiState.hostDialog?.let { dialog ->
        SshHostEditDialog(
            dialog = dialog,
            onUpdate = model::updateHostDialog,
            onPickKeyFile = { keyFileLauncher.launch(arrayOf("*/*")) },
            onDismiss = { model.dismissHostDialog() },
            onSave = { model.saveHostDialog(onShowMessage) },
        )
    }

    // A non-null pendingFingerprint asks the user to trust an unknown host key. Outside tap and
    // cancel both dismiss; only the confirm button trusts the key and goes on to connect.
    uiState.pendingFingerprint?.let { pending ->
        AlertDialog(
            onDismissRequest = { model.dismissFingerprintConfirm() },
            confirmButton = {
                Button(onClick = { model.confirmHostFingerprintAndConnect(onShowMessage) }) {
                    Text("信任并连接")
                }
            },
            dismissButton = {
                TextButton(onClick = { model.dismissFingerprintConfirm() }) {
                    Text("取消连接")
                }
            },
            icon = { Icon(Icons.Outlined.VpnKey, contentDescription = null) },
            title = { Text("主机指纹首次确认") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Names the host and port from the pending challenge so the user can tell
                    // which server the key belongs to.
                    Text(
                        "主机 ${pending.challenge.host}:${pending.challenge.port} 尚无受信任指纹记录。请核对以下公钥指纹无误后再继续：",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Key type and SHA-256 fingerprint appear in a monospace block on a tinted
                    // background, which makes character-by-character comparison easier.
                    Text(
                        text = "类型：${pending.challenge.keyType}\n${pending.challenge.fingerprintSha256}",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .padding(horizontal = 10.dp, vertical = 10.dp),
                        color = MaterialTheme.colorScheme.primary,
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // States that a confirmed fingerprint is stored and that a later key change
                    // will block the connection.
                    Text(
                        text = "确认后指纹将保存至 Room 数据库，后续若远端公钥变更将自动阻断连接。",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            },
        )
    }
}

/**
 * Hosts tab: an optional error card, two action buttons, a count line, then either an empty state
 * or one card per saved host.
 */
@Composable
private fun SshHostsTab(
    state: SshUiState,
    onCreateHost: () -> Unit,
    onLoopbackTest: () -> Unit,
    onConnect: (SshHostRecord) -> Unit,
    onEdit: (SshHostRecord) -> Unit,
    onClearFingerprint: (SshHostRecord) -> Unit,
    onDelete: (SshHostRecord) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
    ) {
        // When lastError is set, the failure card is the first list item, above the action
        // buttons.
        state.lastError?.let { error ->
            item {
                SiqiSectionCard(
                    modifier = Modifier.padding(12.dp),
                    title = "操作失败",
                    subtitle = "请根据提示修正配置后重试",
                ) {
                    // detail is split only at its first "|". "Auth failed|Bad password" gives a
                    // heading "Auth failed" and a body "Bad password", while "a|b|c" gives "a" and
                    // "b|c". split always returns at least one element, so the heading always
                    // comes from detail.
                    val parts = error.detail.split("|", limit = 2)
                    Text(
                        text = parts.getOrElse(0) { error.title },
                        color = MaterialTheme.colorScheme.error,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // If detail has no "|", there is no second part, and the body falls back to
                    // error.message.
                    Text(
                        text = parts.getOrElse(1) { error.message },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The recovery suggestion is always shown below, in a smaller label style.
                    Text(
                        text = "建议：${error.recoverySuggestion}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }

        item {
            // Both buttons use weight(1f), so they split the row width evenly whatever their label
            // length.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedButton(onClick = onCreateHost, modifier = Modifier.weight(1f)) {
                    Icon(Icons.Outlined.Add, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("新建 SSH 主机")
                }
                OutlinedButton(onClick = onLoopbackTest, modifier = Modifier.weight(1f)) {
                    Icon(Icons.Outlined.BugReport, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("一键本机回环测试")
                }
            }
        }

        // The count line is shown even when the list is empty, where it reads 0.
        item {
            Text(
                text = "已保存主机 · ${state.hosts.size}",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        // With no saved hosts, the empty state's action opens the same create dialog as the button
        // above.
        if (state.hosts.isEmpty()) {
            item {
                SiqiEmptyState(
                    title = "未配置 SSH 主机",
                    description = "可通过「一键本机回环测试」按钮免配置测试本机回环 SSH 通路，或点击新建 SSH 主机录入远程服务器信息。",
                    icon = Icons.Outlined.CloudOff,
                    actionLabel = "新建并连接",
                    onAction = onCreateHost,
                )
            }
        } else {
            // Items are keyed by host id, which keeps each card's identity across list changes.
            // LazyColumn requires these keys to be unique.
            items(state.hosts, key = { it.id }) { host ->
                SiqiSectionCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    title = host.alias,
                    subtitle = "${host.username}@${host.host}:${host.port} · 认证：${host.authType.displayName}",
                    action = {
                        Row {
                            // Edit opens the dialog prefilled from this host; the model decides
                            // which fields to copy in.
                            IconButton(onClick = { onEdit(host) }) {
                                Icon(Icons.Outlined.Edit, contentDescription = "编辑")
                            }
                            // Clearing a fingerprint is offered only when the host has a non-blank
                            // stored fingerprint.
                            if (host.hostFingerprint.isNotBlank()) {
                                IconButton(onClick = { onClearFingerprint(host) }) {
                                    Icon(
                                        Icons.Outlined.VpnKey,
                                        contentDescription = "清除已信任指纹",
                                        tint = MaterialTheme.colorScheme.primary,
                                    )
                                }
                            }
                            // Delete goes straight to the model with no confirmation step in this
                            // screen.
                            IconButton(onClick = { onDelete(host) }) {
                                Icon(
                                    Icons.Outlined.Delete,
                                    contentDescription = "删除",
                                    tint = MaterialTheme.colorScheme.error,
                                )
                            }
                        }
                    },
                ) {
                    // A blank fingerprint means the host has none stored yet, so the card warns
                    // that the first connect will ask for verification.
                    if (host.hostFingerprint.isNotBlank()) {
                        Text(
                            text = "已信任指纹：${host.hostFingerprint}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    } else {
                        Text(
                            text = "首次连接将要求核对指纹",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    // The enabled flag reads the one global connectionState. While any connection
                    // is in progress, every host's button is disabled and shows the spinner, not
                    // only the host being connected.
                    Button(
                        onClick = { onConnect(host) },
                        enabled = state.connectionState != SshConnectionState.CONNECTING,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        if (state.connectionState == SshConnectionState.CONNECTING) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("连接中…")
                        } else {
                            Icon(Icons.Outlined.Link, contentDescription = null, modifier = Modifier.size(14.dp))
                            Spacer(Modifier.width(6.dp))
                            Text("建立连接")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Terminal tab: a scrolling output pane, a row of key shortcut chips, and a single-line command
 * input with a send button.
 */
@Composable
private fun SshTerminalTab(
    state: SshUiState,
    onInputChange: (String) -> Unit,
    onSend: () -> Unit,
    onHistoryUp: () -> Unit,
    onHistoryDown: () -> Unit,
    onCtrlC: () -> Unit,
    onTab: () -> Unit,
    onClear: () -> Unit,
    onDisconnect: () -> Unit,
) {
    // This scroll state is remembered only while the terminal tab is composed.
    val scrollState = rememberScrollState()
    // The buffer length is used as the effect key, so the effect restarts whenever output is
    // appended or the buffer is cleared.
    val terminalBufferLength = state.terminalBuffer.length

    // 当缓冲区增加时，自动将终端输出区滚到最底部
    LaunchedEffect(terminalBufferLength) {
        // Scrolls to the current maxValue. A restart cancels a running animation, so bursts of
        // output keep jumping toward the newest end. A replacement of equal length does not
        // trigger a scroll.
        scrollState.animateScrollTo(scrollState.maxValue)
    }
    // Terminal colors come from the app's semantic theme tokens, not from the Material color
    // scheme.
    val semantic = SiqiThemeTokens.semanticColors

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // 终端输出区
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(semantic.terminalBackground)
                .padding(12.dp)
                .verticalScroll(scrollState),
            contentAlignment = Alignment.TopStart,
        ) {
            // The whole buffer is rendered as one Text. Monospace at 12sp with 17sp line height
            // keeps columns aligned.
            Text(
                text = state.terminalBuffer,
                color = semantic.terminalForeground,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
                lineHeight = 17.sp,
            )
        }

        // 组合键快捷操作栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceContainerLow)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The chips use selected=false and act as plain buttons. They are enabled in every
            // connection state, and the model decides what to do when not connected.
            FilterChip(selected = false, onClick = onHistoryUp, label = { Text("↑", fontFamily = FontFamily.Monospace) })
            FilterChip(selected = false, onClick = onHistoryDown, label = { Text("↓", fontFamily = FontFamily.Monospace) })
            FilterChip(selected = false, onClick = onCtrlC, label = { Text("Ctrl+C") })
            FilterChip(selected = false, onClick = onTab, label = { Text("Tab") })
            FilterChip(selected = false, onClick = onClear, label = { Text("Clear") })
            // A Disconnect chip appears only when CONNECTED, which mirrors the top bar action.
            if (state.connectionState == SshConnectionState.CONNECTED) {
                FilterChip(selected = false, onClick = onDisconnect, label = { Text("Disconnect") })
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The placeholder switches on connection state so the empty field tells the user to
            // connect first. singleLine keeps Enter from adding a newline.
            OutlinedTextField(
                value = state.terminalInput,
                onValueChange = onInputChange,
                modifier = Modifier.weight(1f),
                textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                placeholder = {
                    Text(
                        text = if (state.connectionState == SshConnectionState.CONNECTED) {
                            "输入命令并回车发送…"
                        } else {
                            "未连接主机（请先在「主机管理」建立连接）"
                        },
                    )
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = { onSend() }),
                singleLine = true,
            )
            // The send button is enabled only in the CONNECTED state.
            IconButton(
                onClick = onSend,
                enabled = state.connectionState == SshConnectionState.CONNECTED,
            ) {
                Icon(Icons.Outlined.Send, contentDescription = "发送命令")
            }
        }
    }
}

/**
 * SFTP tab: a path bar with parent, upload and refresh buttons, an optional error line, then the
 * remote directory listing.
 */
@Composable
private fun SshSftpTab(
    state: SshUiState,
    onRefresh: () -> Unit,
    onParent: () -> Unit,
    onOpenEntry: (SftpRemoteEntry) -> Unit,
    onDownload: (SftpRemoteEntry) -> Unit,
    onUpload: () -> Unit,
) {
    // Without a CONNECTED session, only an explanation is shown and the early return skips the
    // path bar and listing.
    if (state.connectionState != SshConnectionState.CONNECTED) {
        SiqiEmptyState(
            title = "SFTP 需先建立 SSH 连接",
            description = "请在「主机管理」连接一台可用的 SSH 主机，连接后即可浏览远端目录、下载到本地或上传文件。",
            icon = Icons.Outlined.Folder,
        )
        return
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceContainerLow)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onParent) {
                Icon(Icons.Outlined.ArrowBack, contentDescription = "上级")
            }
            // A blank current path means nothing has been loaded yet, so the bar shows a hint to
            // refresh.
            Text(
                text = state.sftpCurrentPath.ifBlank { "点击刷新加载主目录" },
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
            )
            // Upload opens the document picker from the screen. The chosen file goes to the model
            // with its resolved name.
            IconButton(onClick = onUpload) {
                Icon(Icons.Outlined.CloudUpload, contentDescription = "上传文件")
            }
            IconButton(onClick = onRefresh) {
                Icon(Icons.Outlined.Refresh, contentDescription = "刷新目录")
            }
        }

        // An SFTP error is shown above the listing, and any entries already loaded stay visible
        // below it.
        state.sftpError?.let { error ->
            Text(
                text = error,
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The empty state shows only when not loading. While a load runs with no entries, an empty
        // list is composed, and the screen's progress bar signals the wait.
        if (state.sftpEntries.isEmpty() && !state.sftpLoading) {
            SiqiEmptyState(
                title = "当前目录为空或尚未加载",
                description = "点击下方按钮读取远端主目录文件列表。",
                actionLabel = "加载目录",
                onAction = onRefresh,
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Entries are keyed by fullPath, which must be unique within one listing.
                items(state.sftpEntries, key = { it.fullPath }) { entry ->
                    ListItem(
                        modifier = Modifier.clickable {
                            // Tapping a row opens a directory or downloads a file. For files, the
                            // trailing button below starts the same download.
                            if (entry.isDirectory) onOpenEntry(entry) else onDownload(entry)
                        },
                        headlineContent = {
                            Text(
                                text = entry.name,
                                fontWeight = if (entry.isDirectory) FontWeight.SemiBold else FontWeight.Normal,
                            )
                        },
                        supportingContent = {
                            Text(
                                text = if (entry.isDirectory) {
                                    "目录 · 权限：${entry.permissions}"
                                } else {
                                    "${AndroidUiHelper.formatByteSize(entry.sizeBytes)} · 权限：${entry.permissions}"
                                },
                                style = MaterialTheme.typography.labelSmall,
                            )
                        },
                        leadingContent = {
                            Icon(
                                if (entry.isDirectory) Icons.Outlined.Folder else Icons.Outlined.InsertDriveFile,
                                contentDescription = null,
                                tint = if (entry.isDirectory) {
                                    // Directories are tinted with the primary color and files with
                                    // the secondary color, so the two kinds are easy to tell
                                    // apart.
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.secondary
                                },
                            )
                        },
                        trailingContent = {
                            if (!entry.isDirectory) {
                                // The download button is added only for non-directory entries.
                                TextButton(onClick = { onDownload(entry) }) {
                                    Icon(Icons.Outlined.Download, contentDescription = null, modifier = Modifier.size(14.dp))
                                    Spacer(Modifier.width(4.dp))
                                    Text("下载")
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Host create/edit dialog. Every field writes back through onUpdate with a copy transform, and
 * validation errors come from dialog.validation keyed by field name.
 */
@Composable
private fun SshHostEditDialog(
    dialog: SshHostDialogState,
    onUpdate: ((SshHostDialogState) -> SshHostDialogState) -> Unit,
    onPickKeyFile: () -> Unit,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
) {
    // Outside tap and cancel both call onDismiss. Save hands control to the model, which can keep
    // the dialog open and fill fieldErrors. A null editingHostId selects the "new host" title.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onSave) { Text("保存主机") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text(if (dialog.editingHostId == null) "新建 SSH 主机" else "编辑 SSH 主机") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // An error under the key "alias" both shows as supporting text and marks the field
                // as in error. The field names here must match the keys the validator writes.
                OutlinedTextField(
                    value = dialog.alias,
                    onValueChange = { v -> onUpdate { it.copy(alias = v) } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("别名") },
                    supportingText = dialog.validation.fieldErrors["alias"]?.let { e -> { Text(e) } },
                    isError = dialog.validation.fieldErrors.containsKey("alias"),
                    singleLine = true,
                )

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The host field takes twice the width of the port field through weights 2f
                    // and 1f.
                    OutlinedTextField(
                        value = dialog.host,
                        onValueChange = { v -> onUpdate { it.copy(host = v) } },
                        modifier = Modifier.weight(2f),
                        label = { Text("主机地址") },
                        supportingText = dialog.validation.fieldErrors["host"]?.let { e -> { Text(e) } },
                        isError = dialog.validation.fieldErrors.containsKey("host"),
                        singleLine = true,
                    )
                    // Port input keeps digits only, then at most five. For example, "80a80"
                    // becomes "8080" and "123456" becomes "12345". A "port" error only colors the
                    // field and shows no message.
                    OutlinedTextField(
                        value = dialog.portText,
                        onValueChange = { v -> onUpdate { it.copy(portText = v.filter { c -> c.isDigit() }.take(5)) } },
                        modifier = Modifier.weight(1f),
                        label = { Text("端口") },
                        isError = dialog.validation.fieldErrors.containsKey("port"),
                        singleLine = true,
                    )
                }

                // The username field follows the same error-key pattern, using "username".
                OutlinedTextField(
                    value = dialog.username,
                    onValueChange = { v -> onUpdate { it.copy(username = v) } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("用户名") },
                    supportingText = dialog.validation.fieldErrors["username"]?.let { e -> { Text(e) } },
                    isError = dialog.validation.fieldErrors.containsKey("username"),
                    singleLine = true,
                )

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // One chip per SshAuthType. Switching type keeps the values typed for the
                    // other method in the dialog state, while the fields below swap.
                    SshAuthType.entries.forEach { type ->
                        FilterChip(
                            selected = dialog.authType == type,
                            onClick = { onUpdate { it.copy(authType = type) } },
                            label = { Text(type.displayName) },
                        )
                    }
                }

                // Password auth shows the password field. When editing an existing host, the label
                // says a blank password keeps the stored one.
                if (dialog.authType == SshAuthType.PASSWORD) {
                    OutlinedTextField(
                        value = dialog.password,
                        onValueChange = { v -> onUpdate { it.copy(password = v) } },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(if (dialog.editingHostId != null) "密码（留空沿用原密码）" else "密码") },
                        visualTransformation = PasswordVisualTransformation(),
                        supportingText = dialog.validation.fieldErrors["password"]?.let { e -> { Text(e) } },
                        isError = dialog.validation.fieldErrors.containsKey("password"),
                        singleLine = true,
                    )
                } else {
                    // Key auth shows the key path. It can be typed by hand or filled with a
                    // content URI string from the picker button below.
                    OutlinedTextField(
                        value = dialog.privateKeyPath,
                        onValueChange = { v -> onUpdate { it.copy(privateKeyPath = v) } },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("私钥路径") },
                        supportingText = dialog.validation.fieldErrors["privateKeyPath"]?.let { e -> { Text(e) } },
                        isError = dialog.validation.fieldErrors.containsKey("privateKeyPath"),
                        singleLine = true,
                    )
                    OutlinedButton(
                        onClick = onPickKeyFile,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(Icons.Outlined.VpnKey, contentDescription = null, modifier = Modifier.size(14.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("选择私钥文件")
                    }

                    // The passphrase field is masked and has no validation error display.
                    OutlinedTextField(
                        value = dialog.passphrase,
                        onValueChange = { v -> onUpdate { it.copy(passphrase = v) } },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("私钥口令") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                }
            }
        },
    )
}
