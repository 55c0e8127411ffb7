/*
 * Runs the root tools screen by loading root status, the hosts file, CPU schedule info, battery
 * charge nodes, installed packages and boot receivers into one internal state flow, then merging
 * it with the latest 200 audit log entries to form the UI state. Text edits write straight into
 * the internal state. Risky operations take two steps: a request method stores a
 * PendingRootAction, and confirmPendingAction later runs it with userConfirmed = true. Shell
 * commands first pass RootCommandGuard, so blocked ones never reach the executor, whitelisted ones
 * run at once and the rest wait for confirmation. Every outcome is reported twice, as a state
 * change and through the caller's onFeedback callback.
 */
package work.siqi.app.ui.root

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import work.siqi.app.core.AppResult
import work.siqi.app.core.RootChecker
import work.siqi.app.core.root.BootReceiverInfo
import work.siqi.app.core.root.ManagedPackageInfo
import work.siqi.app.core.root.RootCommandGuard
import work.siqi.app.core.root.RootCommandPolicyDecision
import work.siqi.app.core.root.RootToolsExecutor
import work.siqi.app.domain.repository.RootAuditRepository

@HiltViewModel
class RootViewModel @Inject constructor(
    private val rootChecker: RootChecker,
    private val rootToolsExecutor: RootToolsExecutor,
    private val auditRepository: RootAuditRepository
) : ViewModel() {

    /**
     * Holds every field except auditLogs, which combine overwrites on each emission. It starts
     * with isLoading = true, so the screen shows loading before refreshAll finishes.
     */
    private val _internalState = MutableStateFlow(RootUiState(isLoading = true))
    /**
     * Upstream collection stops 5 seconds after the last subscriber leaves. This keeps the state
     * through short gaps such as a configuration change. Until the first combined emission, the
     * value is the loading-only initial state.
     */
    val uiState: StateFlow<RootUiState> = combine(
        _internalState,
        auditRepository.observeLogs(limit = 200)
    ) { state, logs ->
        state.copy(auditLogs = logs)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = RootUiState(isLoading = true)
    )

    init {
        // Loads all data once when the ViewModel is created. Later reloads happen only when
        // refreshAll is called again.
        refreshAll()
    }

    fun refreshAll() {
        // All reads run one after another in a single coroutine, so the final update waits for the
        // slowest read.
        viewModelScope.launch {
            // Clears the old error but keeps lastShellOutput and the other results, so the
            // previous data stays visible while reloading.
            _internalState.update {
                // 重置加载态，保留历史输出
                it.copy(isLoading = true, errorMessage = null)
            }

            val rootCheckResult = rootChecker.checkRootStatus()
            val rootStatus = (rootCheckResult as? AppResult.Success)?.data
            // At most one of rootStatus and rootErrorMessage is non-null. Any other AppResult
            // variant leaves both null.
            val rootErrorMessage = (rootCheckResult as? AppResult.Error)?.error?.message
            
            // The pair holds the hosts path first and the file content second.
            val packagesResult = rootToolsExecutor.readHostsFile()
            val hostsCurrent = packagesResult.first
            val hostsContent = packagesResult.second
            
            val cpuSchedule = rootToolsExecutor.readCpuScheduleInfo()
            val batteryNodes = rootToolsExecutor.readBatteryChargeNodes()
            val pkgs = rootToolsExecutor.loadInstalledPackages()
            val bootReceivers = rootToolsExecutor.loadBootReceivers()

            // The decision is recomputed from it.shellInput at update time, so it matches whatever
            // the user typed during the load. Any unsaved hostsContent edits are replaced by the
            // content just read.
            _internalState.update {
                it.copy(
                    isLoading = false,
                    status = rootStatus,
                    shellPolicy = RootCommandGuard.evaluate(it.shellInput),
                    packages = pkgs,
                    hostsPath = hostsCurrent,
                    hostsContent = hostsContent,
                    hostsEditable = File(hostsCurrent).canRead(),
                    bootReceivers = bootReceivers,
                    cpuCores = cpuSchedule,
                    batteryNodes = batteryNodes,
                    errorMessage = rootErrorMessage
                )
            }
        }
    }

    fun selectTab(tab: RootToolTab) {
        _internalState.update { it.copy(selectedTab = tab) }
    }

    fun onShellInputChange(value: String) {
        // Re-evaluating on every keystroke keeps the guard verdict current. The raw value is
        // checked here, while requestExecuteShell checks the trimmed one.
        _internalState.update {
            it.copy(
                shellInput = value,
                shellPolicy = RootCommandGuard.evaluate(value)
            )
        }
    }

    fun onPackageQueryChange(value: String) {
        _internalState.update { it.copy(packageQuery = value) }
    }

    fun toggleSystemPackagesOnly(onlySystem: Boolean) {
        _internalState.update { it.copy(showSystemPackagesOnly = onlySystem) }
    }

    fun onHostsContentChange(value: String) {
        _internalState.update { it.copy(hostsContent = value) }
    }

    fun onBootQueryChange(value: String) {
        _internalState.update { it.copy(bootQuery = value) }
    }

    /**
     * 请求执行 Shell 命令：被拦截、直接执行或等待用户确认。
     */
    fun requestExecuteShell(onFeedback: (String) -> Unit) {
        // Trimming comes before evaluation, so the verdict and the executed text match; for
        // example, "  ls  " is judged and run as "ls".
        val state = uiState.value
        val trimmedCmd = state.shellInput.trim()
        val decision = RootCommandGuard.evaluate(trimmedCmd)

        if (decision is RootCommandPolicyDecision.Blocked) {
            // 被 Guard 拦截的指令不交给执行器，直接反馈拦截原因
            val msg = decision.reason
            // -403 in lastExitCode marks a guard block, which keeps it apart from the -1 that
            // executeShellInternal stores when execution fails.
            _internalState.update { it.copy(lastShellError = msg, lastExitCode = -403) }
            onFeedback(msg)
            return
        }

        // The root check runs after the guard, so a blocked command reports its block reason even
        // on a device without root.
        if (!state.isRooted) {
            onFeedback(state.disabledReason)
            return
        }

        when (decision) {
            RootCommandPolicyDecision.SafeWhitelist -> {
                // 白名单安全指令免弹窗
                executeShellInternal(trimmedCmd, userConfirmed = false, onFeedback = onFeedback)
            }
            is RootCommandPolicyDecision.RequiresConfirmation -> {
                // 等待用户确认
                _internalState.update {
                    // Stores the trimmed command text, so editing shellInput after this point does
                    // not change what confirmation will run.
                    it.copy(
                        pendingAction = PendingRootAction.ShellCommand(
                            command = trimmedCmd,
                            message = decision.reason
                        )
                    )
                }
            }
            is RootCommandPolicyDecision.Blocked -> Unit // 已被上方拦截处理
        }
    }

    /**
     * 请求冻结/解冻应用，确认后执行。
     */
    fun requestTogglePackage(pkg: ManagedPackageInfo, enable: Boolean, onFeedback: (String) -> Unit) {
        // Only records the intent. Nothing is executed until confirmPendingAction, and
        // dismissPendingAction drops it.
        if (!uiState.value.isRooted) {
            onFeedback(uiState.value.disabledReason)
            return
        }
        _internalState.update {
            it.copy(
                pendingAction = PendingRootAction.TogglePackage(pkg = pkg, enable = enable)
            )
        }
    }

    /**
     * 请求写入 Hosts。
     */
    fun requestSaveHosts(onFeedback: (String) -> Unit) {
        // Captures content and path as they are now, so later edits to hostsContent do not change
        // the pending write.
        val state = uiState.value
        if (!state.isRooted) {
            onFeedback(state.disabledReason)
            return
        }
        _internalState.update {
            it.copy(
                pendingAction = PendingRootAction.SaveHosts(
                    content = state.hostsContent,
                    targetPath = state.hostsPath
                )
            )
        }
    }

    /**
     * 请求调整自启组件。
     */
    fun requestToggleBootReceiver(receiver: BootReceiverInfo, enable: Boolean, onFeedback: (String) -> Unit) {
        if (!uiState.value.isRooted) {
            onFeedback(uiState.value.disabledReason)
            return
        }
        _internalState.update {
            it.copy(
                pendingAction = PendingRootAction.ToggleBootReceiver(receiver = receiver, enable = enable)
            )
        }
    }

    fun dismissPendingAction() {
        _internalState.update { it.copy(pendingAction = null) }
    }

    /**
     * 确认并执行待处理操作（传入 userConfirmed=true）。
     */
    fun confirmPendingAction(onFeedback: (String) -> Unit) {
        // The pending action is cleared before any work starts, so a second confirm call finds
        // null and returns, and each action runs at most once.
        val action = _internalState.value.pendingAction ?: return
        _internalState.update { it.copy(pendingAction = null) }

        when (action) {
            is PendingRootAction.ShellCommand -> {
                executeShellInternal(action.command, userConfirmed = true, onFeedback = onFeedback)
            }
            is PendingRootAction.TogglePackage -> {
                viewModelScope.launch {
                    // isExecuting stays true until a Success or Error result arrives.
                    _internalState.update { it.copy(isExecuting = true) }
                    val res = rootToolsExecutor.setPackageEnabled(
                        packageName = action.pkg.packageName,
                        enable = action.enable,
                        userConfirmed = true
                    )
                    when (res) {
                        is AppResult.Success -> {
                            // 重新拉取应用列表刷新状态
                            val newList = rootToolsExecutor.loadInstalledPackages()
                            _internalState.update {
                                it.copy(
                                    isExecuting = false,
                                    packages = newList
                                )
                            }
                            // For example, unfreezing an app labelled "Notes" reports "已解冻：Notes".
                            onFeedback("已${if (action.enable) "解冻" else "冻结"}：${action.pkg.appLabel}")
                        }
                        is AppResult.Error -> {
                            _internalState.update { it.copy(isExecuting = false) }
                            onFeedback(res.error.message)
                        }
                        // A Loading result leaves the state untouched.
                        AppResult.Loading -> Unit
                    }
                }
            }
            is PendingRootAction.SaveHosts -> {
                viewModelScope.launch {
                    _internalState.update { it.copy(isExecuting = true) }
                    // Backup and rollback happen inside the executor; only its message comes back.
                    // The captured path is not passed on.
                    val res = rootToolsExecutor.writeHostsWithBackupAndRollback(
                        newContent = action.content,
                        userConfirmed = true
                    )
                    when (res) {
                        is AppResult.Success -> {
                            // hostsContent is not reloaded after the write, so the editor keeps
                            // the text that was submitted.
                            _internalState.update {
                                it.copy(
                                    isExecuting = false,
                                    hostsStatusMessage = res.data.message
                                )
                            }
                            onFeedback(res.data.message)
                        }
                        is AppResult.Error -> {
                            // Errors go into the same message field as successes, so the hosts
                            // panel shows the most recent outcome whichever it was.
                            _internalState.update {
                                it.copy(
                                    isExecuting = false,
                                    hostsStatusMessage = res.error.message
                                )
                            }
                            onFeedback(res.error.message)
                        }
                        AppResult.Loading -> Unit
                    }
                }
            }
            is PendingRootAction.ToggleBootReceiver -> {
                viewModelScope.launch {
                    _internalState.update { it.copy(isExecuting = true) }
                    val res = rootToolsExecutor.setBootReceiverEnabled(
                        componentFullName = action.receiver.componentFullName,
                        enable = action.enable,
                        userConfirmed = true
                    )
                    when (res) {
                        is AppResult.Success -> {
                            // Reloads all receivers after a change so the enabled flags shown come
                            // from the system, just as after a package toggle.
                            val newList = rootToolsExecutor.loadBootReceivers()
                            _internalState.update {
                                it.copy(
                                    isExecuting = false,
                                    bootReceivers = newList
                                )
                            }
                            onFeedback("已${if (action.enable) "启用" else "禁用"}自启：${action.receiver.appLabel}")
                        }
                        is AppResult.Error -> {
                            _internalState.update { it.copy(isExecuting = false) }
                            onFeedback(res.error.message)
                        }
                        AppResult.Loading -> Unit
                    }
                }
            }
        }
    }

    /**
     * Shared by both shell paths: whitelisted commands run with userConfirmed = false, and
     * commands confirmed from a pending action run with true.
     */
    private fun executeShellInternal(command: String, userConfirmed: Boolean, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Clears the old feedback before the run, so a message from a previous command never
            // sits beside the new output.
            _internalState.update { it.copy(isExecuting = true, lastShellError = null) }
            val res = rootToolsExecutor.executeShell(
                rawCommand = command,
                category = "Shell 执行器",
                userConfirmed = userConfirmed
            )
            when (res) {
                is AppResult.Success -> {
                    // Builds the output from stdout with trailing whitespace removed and a newline
                    // added, followed by stderr under a "[stderr]" header. For example, stdout
                    // "a\n\n" with empty stderr gives "a\n".
                    val outMsgBuilder = StringBuilder()
                    if (res.data.stdout.isNotBlank()) {
                        outMsgBuilder.append(res.data.stdout.trimEnd()).append('\n')
                    }
                    if (res.data.stderr.isNotBlank()) {
                        outMsgBuilder.append("[stderr]").append('\n')
                            .append(res.data.stderr.trimEnd()).append('\n')
                    }
                    // If both streams were blank, the builder is still empty and gets a
                    // placeholder line, so lastShellOutput is never empty after a success.
                    if (outMsgBuilder.isBlank()) {
                        outMsgBuilder.append("（命令执行成功，无标准输出）")
                    }

                    // lastShellOutput is replaced only on success. On error the previous output
                    // stays visible and only the feedback changes.
                    _internalState.update {
                        it.copy(
                            isExecuting = false,
                            lastShellOutput = outMsgBuilder.toString(),
                            lastShellError = null,
                            lastExitCode = res.data.exitCode
                        )
                    }
                    onFeedback("执行完成（退出码 ${res.data.exitCode}）")
                }
                is AppResult.Error -> {
                    // -1 means the command could not be executed at all, which is different from a
                    // process that ran and returned a non-zero code.
                    _internalState.update {
                        it.copy(
                            isExecuting = false,
                            lastShellError = res.error.message,
                            lastExitCode = -1
                        )
                    }
                    onFeedback(res.error.message)
                }
                AppResult.Loading -> Unit
            }
        }
    }

    /**
     * No local state is touched here, because the displayed logs come only from the observeLogs
     * flow merged into uiState.
     */
    fun clearAuditLogs(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            val res = auditRepository.clearAll()
            when (res) {
                is AppResult.Success -> {
                    onFeedback("已清空 Root 审计日志")
                }
                is AppResult.Error -> {
                    onFeedback(res.error.message)
                }
                AppResult.Loading -> Unit
            }
        }
    }
}
