/*
 * Decides the device's root state on the IO dispatcher. It checks fixed lists of su binary paths
 * and marker paths for existence and asks `which su` for another path. Only if something was found
 * does it run `su -c id` and look for uid=0 in the output. Both shell calls go through
 * runCommandWithTimeout, which does not throw for start, wait or read errors and reports them, and
 * timeouts, as a ShellProbeResult with exit code -1. Every outcome, even an unexpected exception,
 * comes back as AppResult.Success carrying a RootStatus whose state is ROOTED, NOT_ROOTED or
 * UNKNOWN.
 */
package work.siqi.app.core

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext

@Singleton
class DefaultRootChecker @Inject constructor(
    private val dispatchers: DispatcherProvider
) : RootChecker {

    /**
     * Only existence is checked, so a file at any of these paths counts as an su candidate even if
     * it cannot be run.
     */
    private val candidateSuPaths = listOf(
        "/system/bin/su",
        "/system/xbin/su",
        "/sbin/su",
        "/su/bin/su",
        "/vendor/bin/su",
        "/data/local/su",
        "/data/local/bin/su",
        "/data/local/xbin/su"
    )

    /**
     * The presence of any one of these paths is enough to go on to the su probe, even when no su
     * binary path was found.
     */
    private val candidateMagiskPaths = listOf(
        "/sbin/.magisk",
        "/data/adb/magisk",
        "/data/adb/magisk.db",
        "/data/adb/ksu",
        "/data/adb/ap",
        "/cache/magisk.log"
    )

    /**
     * The file checks and process waits block, so everything runs on dispatchers.io; the two
     * probes run one after the other, so the waits alone can add up to 2.5 + 4 = 6.5 seconds.
     */
    override suspend fun checkRootStatus(): AppResult<RootStatus> = withContext(dispatchers.io) {
        try {
            // runCatching turns an exception from exists(), such as a SecurityException, into
            // false, so one unreadable path does not abort the scan.
            val suPathCandidates = candidateSuPaths.filter { path ->
                runCatching { File(path).exists() }.getOrDefault(false)
            }
            val magiskMarkers = candidateMagiskPaths.filter { path ->
                runCatching { File(path).exists() }.getOrDefault(false)
            }

            // If `which` is missing or times out, stdout is empty and suPathProbe ends up null
            // instead of failing the check.
            val whichProbe = runCommandWithTimeout(listOf("which", "su"), 2_500)
            // Takes the first output line that starts with '/' as an absolute path, skipping blank
            // or other lines.
            val suPathProbe = whichProbe.stdout
                .lineSequence()
                .map { it.trim() }
                .firstOrNull { it.startsWith("/") }

            // distinct() drops the repeat when `which su` reports a path already found in
            // candidateSuPaths, e.g. /system/xbin/su found both ways appears once.
            val suCandidates = (suPathCandidates + listOfNotNull(suPathProbe)).distinct()
            // Build.TAGS may be null; comparing with == true maps null to false.
            val isTestKeys = Build.TAGS?.contains("test-keys", ignoreCase = true) == true

            // With nothing found, su is never run; test-keys only changes the summary text, not
            // the NOT_ROOTED result.
            if (suCandidates.isEmpty() && magiskMarkers.isEmpty()) {
                return@withContext AppResult.Success(
                    RootStatus(
                        state = RootCheckState.NOT_ROOTED,
                        isSuBinaryDetected = false,
                        detectedPaths = emptyList(),
                        magiskDetectedPaths = emptyList(),
                        suPathFromWhich = null,
                        uidCheckOutput = "",
                        uidVerified = false,
                        isTestKeysBuild = isTestKeys,
                        summary = if (isTestKeys) {
                            "未检测到 su 二进制与 Magisk 路径（镜像为 test-keys，仍按未 Root 处理）"
                        } else {
                            "未检测到 su 二进制与 Magisk 路径，当前设备为未 Root 状态"
                        }
                    )
                )
            }

            // Prefers the path from `which`, then the first found candidate; the bare "su"
            // fallback is used when only marker paths were found and is started like any command
            // name.
            val suBinary = suPathProbe ?: suCandidates.firstOrNull() ?: "su"
            // On timeout the process is killed and timedOut is set, which leads to the UNKNOWN
            // branch below.
            val suCheckProbe = runCommandWithTimeout(listOf(suBinary, "-c", "id"), 4_000)
            // Only non-blank streams are joined, so with empty stderr the result is just the
            // trimmed stdout, with no extra newline.
            val mergedOutput = listOf(suCheckProbe.stdout, suCheckProbe.stderr)
                .filter { it.isNotBlank() }
                .joinToString(separator = "\n")
                .trim()

            // Needs both a zero exit code and uid=0 in stdout; uid=0 only in stderr, or with a
            // non-zero exit, does not count as granted.
            val hasUid0 = suCheckProbe.exitCode == 0 && suCheckProbe.stdout.contains("uid=0")
            if (hasUid0) {
                AppResult.Success(
                    RootStatus(
                        state = RootCheckState.ROOTED,
                        isSuBinaryDetected = true,
                        detectedPaths = suCandidates,
                        magiskDetectedPaths = magiskMarkers,
                        suPathFromWhich = suPathProbe,
                        uidCheckOutput = suCheckProbe.stdout.trim(),
                        uidVerified = true,
                        isTestKeysBuild = isTestKeys,
                        summary = "已通过 `su -c id` 校验（uid=0），Root 工具已解锁"
                    )
                )
            } else {
                // A timeout or a start or read exception means su gave no usable answer, so the
                // state is UNKNOWN, while isSuBinaryDetected stays true because a path was found.
                if (suCheckProbe.timedOut || suCheckProbe.errorMessage != null) {
                    AppResult.Success(
                        RootStatus(
                            state = RootCheckState.UNKNOWN,
                            isSuBinaryDetected = true,
                            detectedPaths = suCandidates,
                            magiskDetectedPaths = magiskMarkers,
                            suPathFromWhich = suPathProbe,
                            uidCheckOutput = mergedOutput,
                            uidVerified = false,
                            isTestKeysBuild = isTestKeys,
                            summary = "检测到 su 路径，但 `su -c id` 校验失败（可能授权超时或执行异常），按降级模式处理",
                            errorDetail = suCheckProbe.errorMessage ?: "执行 `su -c id` 超时（4 秒）"
                        )
                    )
                } else {
                    // su ran and ended without uid=0, for example exit 1 with empty output, so the
                    // state is NOT_ROOTED; in that example errorDetail falls back to
                    // "exitCode=1".
                    AppResult.Success(
                        RootStatus(
                            state = RootCheckState.NOT_ROOTED,
                            isSuBinaryDetected = true,
                            detectedPaths = suCandidates,
                            magiskDetectedPaths = magiskMarkers,
                            suPathFromWhich = suPathProbe,
                            uidCheckOutput = mergedOutput,
                            uidVerified = false,
                            isTestKeysBuild = isTestKeys,
                            summary = "检测到 su 路径，但 `su -c id` 未返回 uid=0（exit=${suCheckProbe.exitCode}，授权被拒绝或不可用）",
                            errorDetail = mergedOutput.ifBlank { "exitCode=${suCheckProbe.exitCode}" }
                        )
                    )
                }
            }
        } catch (throwable: Throwable) {
            // Any throwable from the steps above becomes a success with state UNKNOWN and isSuBinaryDetected
            // false, so callers never get a failure result from this method.
            AppResult.Success(
                RootStatus(
                    state = RootCheckState.UNKNOWN,
                    isSuBinaryDetected = false,
                    detectedPaths = emptyList(),
                    summary = "Root 检测过程异常，无法确认权限状态（已自动降级为只读模式）",
                    errorDetail = throwable.message ?: throwable.javaClass.simpleName
                )
            )
        }
    }

    /**
     * Each failure to start, wait or read is returned as a result with exit code -1 and
     * errorMessage set, not thrown.
     */
    private fun runCommandWithTimeout(command: List<String>, timeoutMs: Long): ShellProbeResult {
        val process = try {
            ProcessBuilder(command).start()
        } catch (error: Exception) {
            return ShellProbeResult(
                exitCode = -1,
                stdout = "",
                stderr = "",
                errorMessage = error.message ?: error.javaClass.simpleName
            )
        }

        return try {
            // Waits for the process to end before reading either stream.
            val completed = process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)
            if (!completed) {
                // Kills the process so a hanging command does not outlive the probe; any output it
                // produced is not read.
                process.destroyForcibly()
                return ShellProbeResult(
                    exitCode = -1,
                    stdout = "",
                    stderr = "",
                    timedOut = true,
                    errorMessage = "命令执行超时（${timeoutMs}ms）"
                )
            }

            // Each stream is read in full and then cut to 2,048 characters, so 5,000 characters of
            // output keep only the first 2,048.
            val stdout = process.inputStream.bufferedReader().use { it.readText() }
                .take(2_048)
            val stderr = process.errorStream.bufferedReader().use { it.readText() }
                .take(2_048)
            ShellProbeResult(
                exitCode = process.exitValue(),
                stdout = stdout,
                stderr = stderr
            )
        } catch (error: Exception) {
            ShellProbeResult(
                exitCode = -1,
                stdout = "",
                stderr = "",
                errorMessage = error.message ?: error.javaClass.simpleName
            )
        } finally {
            // Runs after every path that started a process, including success, and any error from
            // destroy() is ignored.
            runCatching { process.destroy() }
        }
    }
}
