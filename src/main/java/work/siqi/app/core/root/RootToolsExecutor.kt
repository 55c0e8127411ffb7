/*
 * Runs root shell commands for the app's tools and reads the device state those tools display.
 * Every privileged change goes through executeShell: it trims the command, asks RootCommandGuard
 * for a decision, checks root status live, runs the command through su with a timeout and records
 * an audit entry for every outcome except an unconfirmed prompt. Package freezing, boot-receiver
 * toggling and hosts writing check their input, build a command and hand it to executeShell; the
 * hosts writer adds a local backup and a rollback command. The read-only loaders query
 * PackageManager or sysfs on the IO dispatcher and turn unreadable values into placeholder text
 * instead of errors.
 */
package work.siqi.app.core.root

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.InputStream
import java.util.Locale
import java.util.UUID
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.thread
import kotlinx.coroutines.withContext
import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.RootChecker
import work.siqi.app.domain.model.RootAuditLog
import work.siqi.app.domain.model.RootAuditStatus
import work.siqi.app.domain.repository.RootAuditRepository

/**
 * Has no mutable fields; all state lives in the injected root checker, the audit repository and
 * the files it writes under filesDir.
 */
@Singleton
class RootToolsExecutor @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val rootChecker: RootChecker,
    private val auditRepository: RootAuditRepository,
    private val dispatchers: DispatcherProvider
) {
    companion object {
        /**
         * Wait before a running su process is forcibly killed; 15 000 ms is reported as >15
         * seconds in the timeout message.
         */
        private const val DEFAULT_TIMEOUT_MS = 15_000L
        /**
         * Matches sysfs entries named cpu followed only by digits, such as cpu0 or cpu7, and
         * captures the index; siblings like cpufreq or cpuidle fail the match.
         */
        private val CPU_CORE_REGEX = Regex("^cpu(\\d+)$")
        /**
         * Allows only letters, digits, dot, underscore and hyphen, so spaces, quotes and shell
         * operators can never reach the pm command.
         */
        private val PACKAGE_NAME_REGEX = Regex("^[a-zA-Z0-9._-]+$")
        /**
         * Also allows $ for nested classes and / between package and class; the single quote is
         * excluded, so the quoted argument in setBootReceiverEnabled cannot be broken out of.
         */
        private val COMPONENT_NAME_REGEX = Regex("^[a-zA-Z0-9._$/-]+$")
    }

    // ── 通用 Shell 执行 ──────────────────────────────────────────────────────

    suspend fun executeShell(
        rawCommand: String,
        category: String = "Shell 执行器",
        userConfirmed: Boolean = false,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS
    ): AppResult<RootExecOutput> = withContext(dispatchers.io) {
        // Trimmed once before both the guard and the sanitizer, so the policy check, the log and
        // su all see the same text.
        val command = rawCommand.trim()
        // Every audit entry below stores this sanitized form as commandText, never the raw
        // command.
        val sanitized = RootCommandGuard.sanitizeForAuditLog(command)
        // Evaluated once: Blocked always stops here, RequiresConfirmation depends on
        // userConfirmed, and any other decision goes on to the root check.
        val policy = RootCommandGuard.evaluate(command)

        // 硬拦截：高危命令无论如何不执行
        if (policy is RootCommandPolicyDecision.Blocked) {
            // A refused command is still audited with status BLOCKED, the rule name and the
            // reason, so blocked attempts stay visible in the log.
            auditRepository.recordLog(
                RootAuditLog(
                    id = UUID.randomUUID().toString(),
                    command = sanitized,
                    category = category,
                    executedAt = System.currentTimeMillis(),
                    exitCode = -403,
                    stdoutPreview = "",
                    stderrPreview = policy.reason,
                    status = RootAuditStatus.BLOCKED,
                    blockedReason = "[${policy.ruleName}] ${policy.reason}"
                )
            )
            // The error names the rule as well as the reason, so the caller can show which rule
            // fired.
            return@withContext AppResult.Error(
                AppError.Validation("高危命令已拦截（${policy.ruleName}）：${policy.reason}")
            )
        }

        // 需要用户确认但未传入确认标记：返回需确认错误
        if (policy is RootCommandPolicyDecision.RequiresConfirmation && !userConfirmed) {
            // Returns before any audit entry or root check; callers are expected to ask the user
            // and call again with userConfirmed = true.
            return@withContext AppResult.Error(
                AppError.Validation("需二次确认：${policy.reason}")
            )
        }

        // 实时 Root 状态检测
        val rootStatus = rootChecker.checkRootStatus()
        // Root is checked on every call, not cached, so a revoked grant is caught before su is
        // spawned. An Error passes the checker's error through, and any other state, such as
        // Loading, becomes Unknown.
        val statusData = when (rootStatus) {
            is AppResult.Success -> rootStatus.data
            is AppResult.Error -> return@withContext AppResult.Error(rootStatus.error)
            else -> return@withContext AppResult.Error(AppError.Unknown("Root 状态检测未完成"))
        }

        // Without root, the attempt is audited as FAILED and returned as Unauthorized, with the
        // detected state's display name in the message.
        if (!statusData.isRooted) {
            val blockMsg = "设备未获取有效 Root 权限（当前状态：${statusData.state.displayName}），已拒绝执行提权命令"
            auditRepository.recordLog(
                RootAuditLog(
                    id = UUID.randomUUID().toString(),
                    command = sanitized,
                    category = category,
                    executedAt = System.currentTimeMillis(),
                    exitCode = -1,
                    stdoutPreview = "",
                    stderrPreview = blockMsg,
                    status = RootAuditStatus.FAILED,
                    blockedReason = "未 Root 拒绝执行"
                )
            )
            return@withContext AppResult.Error(AppError.Unauthorized(blockMsg))
        }

        // Chooses the su binary: first the path found by which, then the first detected path, and
        // last the bare name su for PATH lookup.
        val suPath = statusData.suPathFromWhich
            ?: statusData.detectedPaths.firstOrNull()
            ?: "su"

        // This id is used for the audit entry and returned as auditLogId on success, so a result
        // can be linked to its log row.
        val taskId = UUID.randomUUID().toString()
        // Entries for the run record the start time, not the completion time.
        val startedAt = System.currentTimeMillis()
        // Declared outside try so the finally block can still reach it when start or waitFor
        // throws.
        var process: Process? = null

        // withContext(dispatchers.io) 已保证在 IO 线程池，直接用阻塞 API
        return@withContext try {
            // The whole command is the single argument after -c, so the shell under su parses its
            // pipes, && chains and redirections.
            process = ProcessBuilder(suPath, "-c", command).start()
            // Both streams are drained on their own threads while the command runs, so output
            // larger than the pipe buffer cannot stall it until the timeout.
            val stdoutText = process.inputStream.readTextInBackground()
            val stderrText = process.errorStream.readTextInBackground()
            // Returns false when the process is still running after timeoutMs, which selects the
            // timeout branch.
            val completed = process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)

            if (!completed) {
                process.destroyForcibly()
                // Seconds come from integer division; for example, 2 500 ms is shown as >2
                // seconds.
                val timeoutMsg = "Root 命令执行超时（>${timeoutMs / 1000}秒）并已强制终止"
                auditRepository.recordLog(
                    RootAuditLog(
                        id = taskId,
                        command = sanitized,
                        category = category,
                        executedAt = startedAt,
                        exitCode = -124,
                        stdoutPreview = "",
                        stderrPreview = timeoutMsg,
                        status = RootAuditStatus.FAILED
                    )
                )
                AppResult.Error(AppError.Timeout(timeoutMsg))
            } else {
                // The collected output is taken only after the process has exited and its exit
                // value is known.
                val exitCode = process.exitValue()
                val stdout = stdoutText.get()
                val stderr = stderrText.get()
                val succeeded = exitCode == 0

                // The audit snapshots keep only the first 1500 characters of each stream, while
                // the returned RootExecOutput carries the full text.
                auditRepository.recordLog(
                    RootAuditLog(
                        id = taskId,
                        command = sanitized,
                        category = category,
                        executedAt = startedAt,
                        exitCode = exitCode,
                        stdoutPreview = stdout.take(1500),
                        stderrPreview = stderr.take(1500),
                        status = if (succeeded) RootAuditStatus.SUCCEEDED else RootAuditStatus.FAILED
                    )
                )

                // Only exit code 0 counts as success; any other code becomes an Error even when
                // stdout holds useful text.
                if (succeeded) {
                    AppResult.Success(
                        RootExecOutput(
                            exitCode = exitCode,
                            stdout = stdout,
                            stderr = stderr,
                            auditLogId = taskId
                        )
                    )
                } else {
                    // The message uses trimmed stderr, then trimmed stdout, then a fixed
                    // placeholder; for example, exit 1 with empty stderr and stdout "not found"
                    // reports "not found".
                    AppResult.Error(
                        AppError.Unknown(
                            "Root 命令执行失败（退出码 $exitCode）：${stderr.trim().ifBlank { stdout.trim() }.ifBlank { "无错误输出" }}"
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Exceptions from start, waitFor or reading the streams land here; the message falls
            // back to the exception's class name when it has none.
            val errorMsg = "Root 命令执行异常：${e.message ?: e.javaClass.simpleName}"
            auditRepository.recordLog(
                RootAuditLog(
                    id = taskId,
                    command = sanitized,
                    category = category,
                    executedAt = startedAt,
                    exitCode = -1,
                    stdoutPreview = "",
                    stderrPreview = errorMsg,
                    status = RootAuditStatus.FAILED
                )
            )
            // The original exception is kept as the cause alongside the message.
            AppResult.Error(AppError.Unknown(errorMsg, e))
        } finally {
            // Runs on every path; runCatching keeps a cleanup failure from replacing the result
            // already chosen.
            runCatching { process?.destroy() }
        }
    }

    // ── 冻结与解冻 ────────────────────────────────────────────────────────────

    suspend fun setPackageEnabled(
        packageName: String,
        enable: Boolean,
        userConfirmed: Boolean
    ): AppResult<RootExecOutput> {
        // The trimmed name is both validated and placed in the command, so stray whitespace never
        // fails the regex.
        val normalizedPackage = packageName.trim()
        if (!PACKAGE_NAME_REGEX.matches(normalizedPackage)) {
            return AppResult.Error(AppError.Validation("非法包名：$normalizedPackage"))
        }
        // Enabling uses plain pm enable, while freezing uses disable-user scoped to user 0.
        val command = if (enable) "pm enable $normalizedPackage"
                      else "pm disable-user --user 0 $normalizedPackage"
        // Still goes through executeShell, so the guard can block or require confirmation; the
        // category records the direction of the change.
        return executeShell(
            rawCommand = command,
            category = if (enable) "应用解冻" else "应用冻结",
            userConfirmed = userConfirmed
        )
    }

    // ── 开机自启组件 ──────────────────────────────────────────────────────────

    suspend fun setBootReceiverEnabled(
        componentFullName: String,
        enable: Boolean,
        userConfirmed: Boolean
    ): AppResult<RootExecOutput> {
        val component = componentFullName.trim()
        // Invalid names are rejected before any root check or audit entry.
        if (!COMPONENT_NAME_REGEX.matches(component)) {
            return AppResult.Error(AppError.Validation("非法组件名：$component"))
        }
        // Single quotes stop the shell from expanding the $ in nested class names.
        val command = if (enable) "pm enable '$component'" else "pm disable '$component'"
        return executeShell(
            rawCommand = command,
            category = "启动管理",
            userConfirmed = userConfirmed
        )
    }

    // ── 系统 Hosts 文件：读取与安全写入 ───────────────────────────────────────

    /**
     * 返回第一个可读取的 hosts 路径及内容。
     * 优先尝试 Magisk 模块 hosts 路径，否则依次回退到 /system/etc/hosts、/etc/hosts。
     */
    suspend fun readHostsFile(): Pair<String, String> = withContext(dispatchers.io) {
        // Tried in order and the first readable one wins, so a module copy under /data/adb takes
        // priority over the system file.
        val candidatePaths = listOf(
            "/data/adb/modules/hosts/system/etc/hosts",
            "/system/etc/hosts",
            "/etc/hosts"
        )
        for (path in candidatePaths) {
            val file = File(path)
            if (file.exists() && file.canRead()) {
                // A file that passes exists and canRead but still throws on read is skipped
                // instead of failing the whole lookup.
                val content = runCatching { file.readText() }.getOrNull() ?: continue
                return@withContext path to content
            }
        }
        // 兜底：即使不可读也返回路径，供写入使用
        "/system/etc/hosts" to "# 无法直接读取 /system/etc/hosts（可能受权限或沙箱限制）"
    }

    /**
     * 带备份与回滚的 Hosts 写入：
     * 1. 备份原 hosts，并将新内容写入 app filesDir 下的暂存文件
     * 2. remount 系统分区（Magisk 模块路径除外）
     * 3. 覆盖写入 hosts
     * 4. 写入失败则自动用备份回滚
     */
    suspend fun writeHostsWithBackupAndRollback(
        newContent: String,
        userConfirmed: Boolean
    ): AppResult<HostsWriteResult> = withContext(dispatchers.io) {
        // Confirmation is checked here, once, before any file is touched; the inner executeShell
        // calls then pass userConfirmed = true.
        if (!userConfirmed) {
            return@withContext AppResult.Error(AppError.Validation("修改系统 Hosts 文件需要二次确认"))
        }

        // Backups go to a subdirectory of the app's private filesDir, which is created if missing.
        val backupDir = File(appContext.filesDir, "root_backups").also { it.mkdirs() }
        // The millisecond timestamp gives each call its own backup file, so earlier backups are
        // kept.
        val backupFile = File(
            backupDir,
            "hosts.${System.currentTimeMillis()}.bak"
        )
        // The staging file has a fixed name and is overwritten on each call; root copies from it
        // because the target path is not writable by the app.
        val stagingFile = File(backupDir, "hosts.staging.tmp")

        // Step 1: 读取原始 hosts 并备份到内部存储
        val (hostsPath, originalContent) = readHostsFile()
        // Both local writes share one runCatching, so a failure of either stops the method before
        // any root command runs.
        val backupWriteResult = runCatching {
            backupFile.writeText(originalContent)
            stagingFile.writeText(newContent)
        }
        if (backupWriteResult.isFailure) {
            return@withContext AppResult.Error(
                AppError.Storage("写入本地 Hosts 备份失败：${backupWriteResult.exceptionOrNull()?.message}",
                    backupWriteResult.exceptionOrNull())
            )
        }

        // Step 2: remount 尝试（Magisk 模块路径无需 remount）
        val isMagiskModule = hostsPath.startsWith("/data/adb/")
        // For the module path the remount step is the no-op true, which keeps the && chain
        // working; otherwise it tries /system, then /, read-write, and drops their error output.
        val remountCmd = if (isMagiskModule) "true" else
            "(mount -o rw,remount /system 2>/dev/null || mount -o rw,remount / 2>/dev/null)"
        // Root copies the live file over the local backup, which matters when readHostsFile
        // returned placeholder text because the app could not read it; || true keeps a failed copy
        // from stopping the chain.
        val backupCmd = "cp '$hostsPath' '${backupFile.absolutePath}' 2>/dev/null || true"
        // The && chain runs the copy and chmod only after the remount step succeeds; 644 makes the
        // file world-readable and writable only by its owner.
        val writeCmd = "$remountCmd && $backupCmd && " +
            "cp '${stagingFile.absolutePath}' '$hostsPath' && " +
            "chmod 644 '$hostsPath'"

        // The guard still evaluates this composed command, so a Blocked decision ends in the
        // rollback branch.
        val writeResult = executeShell(writeCmd, category = "Hosts 编辑", userConfirmed = true)

        // The branch is chosen by the write result alone; the staging file is deleted in both
        // cases.
        return@withContext when (writeResult) {
            is AppResult.Success -> {
                // Step 3: 清理暂存文件
                runCatching { stagingFile.delete() }
                val msg = "已备份原文件至 ${backupFile.name} 并成功写入 $hostsPath"
                AppResult.Success(HostsWriteResult(hostsPath, backupFile.absolutePath, false, msg))
            }
            is AppResult.Error -> {
                // Step 4: 失败回滚
                val rollbackCmd = "$remountCmd && cp '${backupFile.absolutePath}' '$hostsPath' && chmod 644 '$hostsPath'"
                // Rollback runs whatever caused the failure, including a guard block or a missing
                // root, and reuses the same remount prefix.
                val rollbackResult = executeShell(rollbackCmd, category = "Hosts 失败回滚", userConfirmed = true)
                runCatching { stagingFile.delete() }
                // The message reports whether rollback succeeded and gives the backup's full path
                // when it did not.
                val rollbackMsg = when (rollbackResult) {
                    is AppResult.Success -> "写入失败已自动从 ${backupFile.name} 回滚原 Hosts；原因：${writeResult.error.message}"
                    else -> "写入失败且回滚未完全成功（备份保留在 ${backupFile.absolutePath}）；原因：${writeResult.error.message}"
                }
                // Returns Storage even after a successful rollback, because the new content was
                // not applied.
                AppResult.Error(AppError.Storage(rollbackMsg))
            }
            // Loading is not expected from a finished call and is mapped to Unknown.
            AppResult.Loading -> AppResult.Error(AppError.Unknown("Hosts 写入状态异常"))
        }
    }

    // ── 已安装应用列表 ────────────────────────────────────────────────────────

    suspend fun loadInstalledPackages(): List<ManagedPackageInfo> = withContext(dispatchers.io) {
        val pm = appContext.packageManager
        val appInfoFlags = PackageManager.GET_META_DATA
        // A failed query yields an empty list, not an error, so the screen simply shows no apps.
        val apps = runCatching { pm.getInstalledApplications(appInfoFlags) }
            .getOrElse { emptyList() }
        // A label lookup failure falls back to the package name; sorting puts system apps first,
        // then orders by label lowercased with Locale.ROOT, so the order does not shift with the
        // device locale.
        apps.map { info ->
            val label = runCatching { pm.getApplicationLabel(info).toString() }
                .getOrElse { info.packageName }
            // Only the FLAG_SYSTEM bit is tested, so updated system apps still count as system.
            val isSystem = (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            ManagedPackageInfo(
                packageName = info.packageName,
                appLabel = label,
                isSystemApp = isSystem,
                isEnabled = info.enabled
            )
        }.sortedWith(
            compareByDescending<ManagedPackageInfo> { it.isSystemApp }
                .thenBy { it.appLabel.lowercase(Locale.ROOT) }
        )
    }

    // ── BOOT_COMPLETED 广播接收器列表 ─────────────────────────────────────────

    suspend fun loadBootReceivers(): List<BootReceiverInfo> = withContext(dispatchers.io) {
        val pm = appContext.packageManager
        val bootIntent = Intent(Intent.ACTION_BOOT_COMPLETED)
        // MATCH_DISABLED_COMPONENTS keeps already-disabled receivers in the list so they can be
        // re-enabled, and both direct-boot flags include receivers of either kind.
        val receivers = runCatching {
            pm.queryBroadcastReceivers(
                bootIntent,
                PackageManager.MATCH_DISABLED_COMPONENTS
                    or PackageManager.MATCH_DIRECT_BOOT_AWARE
                    or PackageManager.MATCH_DIRECT_BOOT_UNAWARE
            )
        }.getOrElse { emptyList() }

        // Entries without activityInfo, a package or a class name are dropped.
        receivers.mapNotNull { resolve ->
            val activityInfo = resolve.activityInfo ?: return@mapNotNull null
            val pkg = activityInfo.packageName ?: return@mapNotNull null
            val cls = activityInfo.name ?: return@mapNotNull null
            val label = runCatching {
                pm.getApplicationLabel(activityInfo.applicationInfo).toString()
            }.getOrElse { pkg }
            // A lookup failure is treated as DEFAULT, which defers to the manifest value below.
            val currentSetting = runCatching {
                pm.getComponentEnabledSetting(ComponentName(pkg, cls))
            }.getOrElse { PackageManager.COMPONENT_ENABLED_STATE_DEFAULT }
            // An explicit enabled or disabled setting wins; DEFAULT and any other value fall back
            // to the receiver's manifest enabled attribute.
            val isEnabled = when (currentSetting) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED -> false
                else -> activityInfo.enabled
            }
            // Duplicates are collapsed by class name, keeping the first, and the result is sorted
            // by lowercased label.
            BootReceiverInfo(
                packageName = pkg,
                appLabel = label,
                componentClassName = cls,
                isEnabled = isEnabled
            )
        }.distinctBy { it.componentFullName }
            .sortedBy { it.appLabel.lowercase(Locale.ROOT) }
    }

    // ── CPU 调度信息读取 ──────────────────────────────────────────────────────

    suspend fun readCpuScheduleInfo(): List<CpuCoreScheduleInfo> = withContext(dispatchers.io) {
        val cpuRoot = File("/sys/devices/system/cpu")
        // A null listing or a thrown exception both yield an empty list.
        val coreIndexes = runCatching {
            cpuRoot.listFiles()
                ?.mapNotNull { file ->
                    CPU_CORE_REGEX.matchEntire(file.name)?.groupValues?.getOrNull(1)?.toIntOrNull()
                }
                ?.sorted()
        }.getOrNull().orEmpty()
        // With no matching entries the indexes come from the processor count; for example, 8
        // processors gives cores 0 to 7.
        val finalIndexes = coreIndexes.ifEmpty { (0 until Runtime.getRuntime().availableProcessors()).toList() }

        // Each core reads five cpufreq nodes, and any that is missing or denied comes back null.
        finalIndexes.map { index ->
            val base = "/sys/devices/system/cpu/cpu$index/cpufreq"
            val governor = readSysNode("$base/scaling_governor")
            val available = readSysNode("$base/scaling_available_governors")
            val curFreq = readSysNode("$base/scaling_cur_freq")
            val minFreq = readSysNode("$base/cpuinfo_min_freq")
            val maxFreq = readSysNode("$base/cpuinfo_max_freq")
            // Only governor, current and max frequency decide readability; available governors and
            // min frequency do not.
            val readable = governor != null || curFreq != null || maxFreq != null
            CpuCoreScheduleInfo(
                coreIndex = index,
                governor = governor ?: "不可读 / 受 SELinux 限制",
                availableGovernors = available ?: "未暴露",
                currentFreqKhz = curFreq?.let { formatFreqKhz(it) } ?: "不可读",
                minFreqKhz = minFreq?.let { formatFreqKhz(it) } ?: "-",
                maxFreqKhz = maxFreq?.let { formatFreqKhz(it) } ?: "-",
                readable = readable
            )
        }
    }

    // ── 电池充电底层节点嗅探 ──────────────────────────────────────────────────

    suspend fun readBatteryChargeNodes(): List<BatteryNodeInfo> = withContext(dispatchers.io) {
        val knownNodes = listOf(
            "/sys/class/power_supply/battery/charging_enabled" to "充电开关（charging_enabled）",
            "/sys/class/power_supply/battery/input_suspend" to "输入挂起（input_suspend）",
            "/sys/class/power_supply/battery/charge_control_limit" to "充电限流档位（charge_control_limit）",
            "/sys/class/power_supply/battery/charge_control_limit_max" to "最大充电限流档位",
            "/sys/class/power_supply/battery/constant_charge_current_max" to "最大恒流充电（uA）",
            "/sys/class/power_supply/battery/status" to "充电状态（status）",
            "/sys/class/power_supply/battery/capacity" to "电量百分比（capacity）",
            "/sys/class/power_supply/battery/current_now" to "实时电流（current_now）",
            "/sys/class/power_supply/battery/voltage_now" to "实时电压（voltage_now）",
            "/sys/class/power_supply/battery/temp" to "电池温度节点（0.1°C）"
        )
        knownNodes.map { (path, label) ->
            val file = File(path)
            // The existence check is wrapped too, so a thrown exception counts as absent.
            val exists = runCatching { file.exists() }.getOrDefault(false)
            val content = if (exists) readSysNode(path) else null
            // The text tells a node that exists but cannot be read apart from one that is absent;
            // readable is true only with non-empty content.
            BatteryNodeInfo(
                nodePath = path,
                label = label,
                value = content ?: if (exists) "节点存在但无读取权限（SELinux 限制）" else "当前机型内核未提供该节点",
                readable = content != null
            )
        }
    }

    // ── 工具方法 ──────────────────────────────────────────────────────────────

    // Reads a child process's stream to its end on a thread of its own; get() waits for the text.
    private fun InputStream.readTextInBackground(): FutureTask<String> =
        FutureTask { bufferedReader().use { it.readText() } }.also { task -> thread(isDaemon = true, block = task::run) }

    private fun readSysNode(path: String): String? = runCatching {
        // Returns null for a missing or unreadable file, for content that is empty after trimming,
        // or for any exception.
        val f = File(path)
        if (!f.exists() || !f.canRead()) null else f.readText().trim().takeIf { it.isNotEmpty() }
    }.getOrNull()

    private fun formatFreqKhz(rawKhz: String): String {
        // Non-numeric text is returned unchanged.
        val kHz = rawKhz.trim().toLongOrNull() ?: return rawKhz
        // Values from 1 000 000 kHz up become GHz with two decimals, e.g. 1804800 gives "1.80 GHz
        // (1804800 kHz)"; smaller ones give whole MHz, e.g. 300000 gives "300 MHz (300000 kHz)".
        return if (kHz >= 1_000_000) {
            "%.2f GHz (%d kHz)".format(Locale.US, kHz / 1_000_000.0, kHz)
        } else {
            "${kHz / 1000} MHz ($kHz kHz)"
        }
    }
}
