/*
 * Immutable snapshot of the root tools screen, covering shell execution, package, hosts, boot
 * receiver, CPU and battery views, audit logs and a pending action. Each field has a default, so a
 * fresh instance shows a loading screen on the shell tab with "id" prefilled.
 */
package work.siqi.app.ui.root

import work.siqi.app.core.RootCheckState
import work.siqi.app.core.RootStatus
import work.siqi.app.core.root.BatteryNodeInfo
import work.siqi.app.core.root.BootReceiverInfo
import work.siqi.app.core.root.CpuCoreScheduleInfo
import work.siqi.app.core.root.ManagedPackageInfo
import work.siqi.app.core.root.RootCommandPolicyDecision
import work.siqi.app.domain.model.RootAuditLog

data class RootUiState(
    val isLoading: Boolean = true,
    val status: RootStatus? = null,
    val selectedTab: RootToolTab = RootToolTab.SHELL,
    val shellInput: String = "id",
    val shellPolicy: RootCommandPolicyDecision = RootCommandPolicyDecision.SafeWhitelist,
    val isExecuting: Boolean = false,
    val lastShellOutput: String = "",
    val lastShellError: String? = null,
    val lastExitCode: Int? = null,
    val packages: List<ManagedPackageInfo> = emptyList(),
    val packageQuery: String = "",
    val showSystemPackagesOnly: Boolean = true,
    val hostsPath: String = "/system/etc/hosts",
    val hostsContent: String = "",
    /** Whether the hosts file was actually read, so saving never overwrites it with a placeholder. */
    val hostsEditable: Boolean = false,
    val hostsStatusMessage: String? = null,
    val bootReceivers: List<BootReceiverInfo> = emptyList(),
    val bootQuery: String = "",
    val cpuCores: List<CpuCoreScheduleInfo> = emptyList(),
    val batteryNodes: List<BatteryNodeInfo> = emptyList(),
    val auditLogs: List<RootAuditLog> = emptyList(),
    val pendingAction: PendingRootAction? = null,
    val errorMessage: String? = null
) {
    /**
     * A null status, as before the first check completes, counts as not rooted.
     */
    val isRooted: Boolean
        get() = status?.isRooted == true

    /**
     * Only the ROOTED state gives an empty string. A null status falls into the else branch, so it
     * gets the not-rooted message rather than the unknown one.
     */
    val disabledReason: String
        get() = when (status?.state) {
            RootCheckState.ROOTED -> ""
            RootCheckState.UNKNOWN -> "Root 状态未知（su -c id 校验失败），已降级为只读模式"
            else -> "设备未 Root（uid!=0），Root 提权执行已禁用"
        }

}
