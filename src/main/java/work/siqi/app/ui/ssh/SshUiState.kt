/*
 * Holds one immutable snapshot of the SSH screen: the host list, the connection, the terminal text
 * and input history, the SFTP listing, and any open dialog.
 */
package work.siqi.app.ui.ssh

import work.siqi.app.core.SshConnectionState
import work.siqi.app.core.ssh.SftpRemoteEntry
import work.siqi.app.domain.model.SshHostRecord

/**
 * All fields have defaults, so the empty constructor gives the starting screen: the HOSTS tab,
 * disconnected, with no host. historyCursor starts at -1, which is never a valid index into
 * commandHistory.
 */
data class SshUiState(
    val selectedTab: SshTab = SshTab.HOSTS,
    val hosts: List<SshHostRecord> = emptyList(),
    val connectionState: SshConnectionState = SshConnectionState.DISCONNECTED,
    val connectedHost: SshHostRecord? = null,
    val lastError: SshErrorInfo? = null,
    val terminalBuffer: String = "DemoApp SSH 终端（JSch 0.2.x · xterm）\n请先在「主机管理」选择一台真实主机建立连接。\n",
    val terminalInput: String = "",
    val commandHistory: List<String> = emptyList(),
    val historyCursor: Int = -1,
    val sftpCurrentPath: String = "",
    val sftpEntries: List<SftpRemoteEntry> = emptyList(),
    val sftpLoading: Boolean = false,
    val sftpError: String? = null,
    val hostDialog: SshHostDialogState? = null,
    val pendingFingerprint: PendingFingerprintConfirm? = null,
)
