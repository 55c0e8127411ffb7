/*
 * Backs the SSH screen: it keeps saved hosts, the host edit dialog, the fingerprint prompt, the
 * interactive terminal and an SFTP browser in one UI state. Locally owned fields live in
 * internalState, and uiState merges them with the host list from SshHostRepository and the
 * connection status from JschSshManager. Each user action updates internalState at once or
 * launches a coroutine on viewModelScope that calls the repository or manager, then writes the
 * outcome back and reports text through an onFeedback callback. A connection may take two steps:
 * connectHost can stop at a fingerprint challenge, and confirmHostFingerprintAndConnect retries
 * with the confirmed SHA-256 value.
 */
package work.siqi.app.ui.ssh

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import work.siqi.app.core.AppResult
import work.siqi.app.core.SshConnectionState
import work.siqi.app.core.ssh.JschSshManager
import work.siqi.app.core.ssh.SftpRemoteEntry
import work.siqi.app.core.ssh.SshConnectOutcome
import work.siqi.app.core.ssh.SshHostFormInput
import work.siqi.app.core.ssh.SshHostValidator
import work.siqi.app.domain.model.SshHostRecord
import work.siqi.app.domain.repository.SshHostRepository

@HiltViewModel
class SshViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val sshHostRepository: SshHostRepository,
    private val sshManager: JschSshManager
) : ViewModel() {
    /**
     * Only the locally owned fields are meaningful here; hosts, connectionState and connectedHost
     * are overwritten by combine, so writing them into internalState has no visible effect.
     */
    private val internalState = MutableStateFlow(SshUiState())
    /**
     * With WhileSubscribed(5_000), the upstream flows stay collected for five seconds after the
     * last collector leaves. Methods that read uiState.value see the last combined emission, which
     * can trail an internalState update made just before.
     */
    val uiState: StateFlow<SshUiState> = combine(
        internalState,
        sshHostRepository.observeHosts(),
        sshManager.connectionState,
        sshManager.connectedHost
    ) { current, hosts, connectionState, connectedHost ->
        current.copy(
            hosts = hosts,
            connectionState = connectionState,
            connectedHost = connectedHost
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SshUiState())

    init {
        // 持续累积终端输出，附加到状态
        viewModelScope.launch {
            // This collector lives as long as viewModelScope, so output keeps accumulating while
            // no screen is observing uiState.
            sshManager.terminalOutput.collect { output ->
                internalState.update { s ->
                    val buf = s.terminalBuffer + output
                    // Only the newest characters are kept. For example, a 31,990-character buffer
                    // plus 20 new characters gives 32,010, which exceeds 32,000, so takeLast drops
                    // the oldest 10.
                    s.copy(terminalBuffer = if (buf.length > MAX_TERMINAL_CHARS) buf.takeLast(MAX_TERMINAL_CHARS) else buf)
                }
            }
        }
        // 从导航参数预填 IP
        savedStateHandle.get<String>("prefillIp")?.trim()?.takeIf { it.isNotEmpty() }?.let { ip ->
            openCreateHostDialog(prefillIp = ip)
        }
    }

    fun selectTab(tab: SshTab) {
        internalState.update { it.copy(selectedTab = tab) }
        // 切换到 SFTP 时，若已连接则初始化目录列表
        if (tab == SshTab.SFTP && uiState.value.connectionState == SshConnectionState.CONNECTED && uiState.value.sftpEntries.isEmpty()) {
            loadSftpDirectory(uiState.value.sftpCurrentPath) { }
        }
    }

    fun openCreateHostDialog(
        prefillIp: String = "",
        prefillPort: Int = 22,
        prefillAlias: String = ""
    ) {
        // An explicit alias wins. Otherwise the alias is "LAN-" followed by the IP, and it is
        // empty when no IP was given either.
        val defaultAlias = prefillAlias.ifBlank {
            if (prefillIp.isNotBlank()) "LAN-$prefillIp" else ""
        }
        // Replaces any open dialog wholesale. The username defaults to "root" for every IP except
        // the loopback address.
        internalState.update {
            it.copy(
                hostDialog = SshHostDialogState(
                    alias = defaultAlias,
                    host = prefillIp,
                    portText = prefillPort.toString(),
                    username = if (prefillIp == "127.0.0.1") "u0_a0" else "root"
                )
            )
        }
    }

    /** 预填 127.0.0.1:8022（Termux sshd） */
    fun openLoopbackTestDialog() {
        openCreateHostDialog(
            prefillIp = "127.0.0.1",
            prefillPort = 8022,
            prefillAlias = "本地回环测试（Termux sshd）"
        )
    }

    /**
     * Stored secrets are never read back into the form: password and passphrase start empty, and
     * hasExistingPassword only carries whether a password is already stored.
     */
    fun openEditHostDialog(host: SshHostRecord) {
        internalState.update {
            it.copy(
                hostDialog = SshHostDialogState(
                    editingHostId = host.id,
                    alias = host.alias,
                    host = host.host,
                    portText = host.port.toString(),
                    username = host.username,
                    authType = host.authType,
                    password = "",
                    privateKeyPath = host.privateKeyPath,
                    passphrase = "",
                    hasExistingPassword = host.hasPassword
                )
            )
        }
    }

    fun updateHostDialog(transform: (SshHostDialogState) -> SshHostDialogState) {
        // Does nothing when no dialog is open, so edits that arrive after dismissal are dropped.
        internalState.update { state ->
            state.hostDialog?.let { state.copy(hostDialog = transform(it)) } ?: state
        }
    }

    fun dismissHostDialog() {
        internalState.update { it.copy(hostDialog = null) }
    }

    fun saveHostDialog(onFeedback: (String) -> Unit) {
        // Returns silently when no dialog is open.
        val dialog = internalState.value.hostDialog ?: return
        val input = SshHostFormInput(
            alias = dialog.alias,
            host = dialog.host,
            portText = dialog.portText,
            username = dialog.username,
            authType = dialog.authType,
            password = dialog.password,
            privateKeyPath = dialog.privateKeyPath,
            hasExistingPassword = dialog.hasExistingPassword
        )
        val validation = SshHostValidator.validate(input)
        // An invalid form keeps the dialog open and attaches the validation result so the fields
        // can show their errors. The passphrase is not part of the validated input.
        if (!validation.isValid) {
            internalState.update {
                it.copy(hostDialog = dialog.copy(validation = validation))
            }
            onFeedback(validation.firstErrorMessage ?: "主机表单填写有误")
            return
        }
        // Falls back to port 22 only if the validator supplies no parsed port.
        val port = validation.parsedPort ?: 22
        viewModelScope.launch {
            // Editing reuses the existing id, and a new host gets a random UUID. The keepExistingSecrets
            // flag below comes from the same null check, so an edit keeps the stored secrets.
            val id = dialog.editingHostId ?: UUID.randomUUID().toString()
            val record = SshHostRecord(
                id = id,
                alias = dialog.alias.trim(),
                host = dialog.host.trim(),
                port = port,
                username = dialog.username.trim(),
                authType = dialog.authType,
                privateKeyPath = dialog.privateKeyPath.trim()
            )
            // Empty password or passphrase fields become null.
            val saveResult = sshHostRepository.saveHost(
                host = record,
                plainPassword = dialog.password.ifEmpty { null },
                plainPassphrase = dialog.passphrase.ifEmpty { null },
                keepExistingSecrets = dialog.editingHostId != null
            )
            when (saveResult) {
                is AppResult.Success -> {
                    // The dialog closes only on success; after an error it stays open with the
                    // user's input intact.
                    internalState.update { it.copy(hostDialog = null) }
                    onFeedback("已加密保存 SSH 主机「${saveResult.data.alias}」")
                }
                is AppResult.Error -> onFeedback("保存失败：${saveResult.error.message}")
                AppResult.Loading -> Unit
            }
        }
    }

    fun deleteHost(host: SshHostRecord, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // An active session to the host being deleted is closed first. The check uses the
            // connected host from uiState.value.
            if (uiState.value.connectedHost?.id == host.id) {
                sshManager.disconnect()
            }
            when (val result = sshHostRepository.deleteHost(host.id)) {
                is AppResult.Success -> onFeedback("已删除 SSH 主机「${host.alias}」")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    /** 清除已存指纹，下次连接时重新确认 */
    fun clearHostFingerprint(host: SshHostRecord, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // The stored fingerprint is overwritten with an empty string instead of the record
            // being removed.
            when (val result = sshHostRepository.updateHostFingerprint(host.id, "")) {
                is AppResult.Success -> onFeedback("已清除「${host.alias}」的已存指纹，下次连接将重新确认")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun connectHost(host: SshHostRecord, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Clears the previous error so a stale message does not linger while the new attempt
            // runs.
            internalState.update { it.copy(lastError = null) }
            when (val outcome = sshManager.connectInteractiveShell(host)) {
                is SshConnectOutcome.Connected -> {
                    internalState.update { it.copy(selectedTab = SshTab.TERMINAL, lastError = null) }
                    onFeedback("已连接至 ${host.alias}（${host.host}:${host.port}）")
                }
                is SshConnectOutcome.FingerprintConfirmationRequired -> {
                    internalState.update {
                        it.copy(
                            pendingFingerprint = PendingFingerprintConfirm(
                                host = outcome.host,
                                challenge = outcome.challenge
                            )
                        )
                    }
                }
                is SshConnectOutcome.Failed -> {
                    internalState.update { it.copy(lastError = SshErrorInfo.fromReason(outcome.reason)) }
                    onFeedback(outcome.reason)
                }
            }
        }
    }

    /** 用户二次确认 SHA-256 指纹后建立交互会话 */
    fun confirmHostFingerprintAndConnect(onFeedback: (String) -> Unit) {
        // Clearing the pending state before launching means a second tap finds null and returns
        // early, so only one confirmed connect starts.
        val pending = internalState.value.pendingFingerprint ?: return
        internalState.update { it.copy(pendingFingerprint = null, lastError = null) }
        viewModelScope.launch {
            when (
                val outcome = sshManager.connectInteractiveShell(
                    host = pending.host,
                    trustFingerprintOverride = pending.challenge.fingerprintSha256
                )
            ) {
                is SshConnectOutcome.Connected -> {
                    internalState.update { it.copy(selectedTab = SshTab.TERMINAL, lastError = null) }
                    onFeedback("已信任主机指纹并建立终端会话")
                }
                is SshConnectOutcome.FingerprintConfirmationRequired -> {
                    // The pending challenge is not stored again, so the user has to start again
                    // from connectHost.
                    onFeedback("指纹二次校验未完成，请重试")
                }
                is SshConnectOutcome.Failed -> {
                    internalState.update { it.copy(lastError = SshErrorInfo.fromReason(outcome.reason)) }
                    onFeedback(outcome.reason)
                }
            }
        }
    }

    fun dismissFingerprintConfirm() {
        internalState.update { it.copy(pendingFingerprint = null) }
    }

    fun disconnect(onFeedback: (String) -> Unit) {
        // The SFTP listing is emptied so the next visit to the SFTP tab reloads it through
        // selectTab. The terminal buffer and history are kept.
        sshManager.disconnect()
        internalState.update { it.copy(sftpEntries = emptyList(), sftpCurrentPath = "") }
        onFeedback("已断开 SSH 会话")
    }

    fun onTerminalInputChange(value: String) {
        internalState.update { it.copy(terminalInput = value) }
    }

    fun sendTerminalCommand(onFeedback: (String) -> Unit) {
        // The input is captured before launching, and the field is cleared only after the line was
        // sent successfully.
        val input = internalState.value.terminalInput
        viewModelScope.launch {
            when (val result = sshManager.sendLine(input)) {
                is AppResult.Success -> internalState.update {
                    it.copy(
                        terminalInput = "",
                        commandHistory = if (input.isNotBlank()) (it.commandHistory + input).takeLast(100) else it.commandHistory,
                        historyCursor = -1
                    )
                }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    /** 命令历史导航：上一条 / 下一条 */
    fun navigateHistory(up: Boolean) {
        // With history [a, b, c] and cursor -1, pressing up gives 2 ("c"), then 1, then 0, and
        // further ups stay at 0. Pressing down from 0 gives 1, then 2, then -1 with an empty
        // input, because the cursor was at lastIndex.
        internalState.update { s ->
            val history = s.commandHistory
            if (history.isEmpty()) return@update s
            val cursor = s.historyCursor
            val newCursor = if (up) {
                if (cursor < 0) history.lastIndex else (cursor - 1).coerceAtLeast(0)
            } else {
                if (cursor < 0 || cursor >= history.lastIndex) -1 else cursor + 1
            }
            val inputValue = if (newCursor in history.indices) history[newCursor] else ""
            s.copy(terminalInput = inputValue, historyCursor = newCursor)
        }
    }

    fun sendCtrlC(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Byte 3 is ASCII ETX, the Ctrl-C interrupt. On success, "^C" is echoed locally into
            // the buffer without passing through the MAX_TERMINAL_CHARS trim.
            when (val result = sshManager.sendControlByte(3)) {
                is AppResult.Success -> internalState.update { it.copy(terminalBuffer = it.terminalBuffer + "^C\n") }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun sendTab(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Byte 9 is ASCII TAB. There is no local echo; any completion text arrives through
            // terminalOutput.
            when (val result = sshManager.sendControlByte(9)) {
                is AppResult.Error -> onFeedback(result.error.message)
                else -> Unit
            }
        }
    }

    fun clearTerminal() {
        internalState.update { it.copy(terminalBuffer = "") }
    }

    fun loadSftpDirectory(path: String, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Clears any previous error so the screen shows only the loading state while listing.
            internalState.update { it.copy(sftpLoading = true, sftpError = null) }
            when (val result = sshManager.listSftpDirectory(path)) {
                is AppResult.Success -> {
                    // The manager returns the resolved path together with its entries, so relative
                    // or empty inputs become an absolute current path.
                    val (resolvedPath, entries) = result.data
                    internalState.update {
                        it.copy(
                            sftpLoading = false,
                            sftpCurrentPath = resolvedPath,
                            sftpEntries = entries,
                            sftpError = null
                        )
                    }
                }
                is AppResult.Error -> {
                    internalState.update { it.copy(sftpLoading = false, sftpError = result.error.message) }
                    onFeedback(result.error.message)
                }
                AppResult.Loading -> Unit
            }
        }
    }

    fun navigateSftpParent(onFeedback: (String) -> Unit) {
        // For "/home/user/", trimEnd gives "/home/user" and the parent is "/home". For "/home",
        // substringBeforeLast yields an empty string, which becomes "/". An empty path or "/"
        // trims to empty and also resolves to "/".
        val current = uiState.value.sftpCurrentPath.trimEnd('/')
        val parent = when {
            current.isEmpty() || current == "/" -> "/"
            else -> current.substringBeforeLast('/').ifBlank { "/" }
        }
        loadSftpDirectory(parent, onFeedback)
    }

    fun downloadSftpFile(entry: SftpRemoteEntry, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            internalState.update { it.copy(sftpLoading = true) }
            // The download is saved to a local file whose absolute path is reported. sftpLoading
            // is reset on both outcomes.
            when (val result = sshManager.downloadSftpFile(entry.fullPath, entry.name)) {
                is AppResult.Success -> {
                    internalState.update { it.copy(sftpLoading = false) }
                    onFeedback("已下载到本地：${result.data.absolutePath}")
                }
                is AppResult.Error -> {
                    internalState.update { it.copy(sftpLoading = false) }
                    onFeedback(result.error.message)
                }
                AppResult.Loading -> Unit
            }
        }
    }

    fun uploadSftpFile(uri: Uri, fileName: String, onFeedback: (String) -> Unit) {
        // The target directory is read before launching, and a blank path falls back to "/".
        val remoteDir = uiState.value.sftpCurrentPath.ifBlank { "/" }
        viewModelScope.launch {
            internalState.update { it.copy(sftpLoading = true) }
            when (val result = sshManager.uploadSftpFile(uri, remoteDir, fileName)) {
                is AppResult.Success -> {
                    internalState.update { it.copy(sftpLoading = false) }
                    onFeedback("已上传至远端：${result.data}")
                    // Refreshes the listing so the uploaded file shows. This starts its own
                    // coroutine and sets sftpLoading again.
                    loadSftpDirectory(remoteDir, onFeedback)
                }
                is AppResult.Error -> {
                    internalState.update { it.copy(sftpLoading = false) }
                    onFeedback(result.error.message)
                }
                AppResult.Loading -> Unit
            }
        }
    }

    companion object {
        /**
         * Upper bound, in characters, on terminalBuffer enforced by the output collector in init.
         */
        private const val MAX_TERMINAL_CHARS = 32_000
    }
}
