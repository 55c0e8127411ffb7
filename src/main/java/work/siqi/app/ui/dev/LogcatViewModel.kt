/*
 * Streams the device log into observable UI state by running the logcat command as a child process
 * on the IO dispatcher and appending each output line to a bounded list. Streaming starts at
 * construction. Every restart goes through startStreaming, which first tears down the previous job
 * and process. The READ_LOGS permission decides whether the whole system log or only this
 * process's output is read. Level and keyword are only stored in state and do not touch the
 * running stream.
 */
package work.siqi.app.ui.dev

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.flow.update

@HiltViewModel
class LogcatViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        LogcatUiState(hasGlobalReadLogsPermission = checkReadLogsPermission()),
    )
    val uiState: StateFlow<LogcatUiState> = _uiState.asStateFlow()

    /**
     * The job and the process are shared between the streaming coroutine and stopStreaming; both
     * are nulled after teardown, so a repeated stop does nothing.
     */
    private var streamJob: Job? = null
    private var activeProcess: Process? = null

    init {
        startStreaming(_uiState.value.hasGlobalReadLogsPermission)
    }

    private fun checkReadLogsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_LOGS,
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun refreshPermissionAndRestart() {
        val granted = checkReadLogsPermission()
        _uiState.update { it.copy(hasGlobalReadLogsPermission = granted) }
        startStreaming(granted)
    }

    fun startStreaming(withGlobalScope: Boolean = _uiState.value.globalScopeEnabled) {
        stopStreaming()
        // A global request is downgraded when permission is missing: true with READ_LOGS denied
        // becomes false, which adds the --pid filter.
        val actualWithGlobalScope = withGlobalScope && checkReadLogsPermission()

        _uiState.update {
            it.copy(
                globalScopeEnabled = actualWithGlobalScope,
                hasGlobalReadLogsPermission = checkReadLogsPermission(),
                isStreaming = true,
                errorMessage = null,
            )
        }

        streamJob = viewModelScope.launch(Dispatchers.IO) {
            var ownProcess: Process? = null
            try {
                // Without global log access, only this process's own output is read.
                val args = mutableListOf("logcat", "-v", "time")
                if (!actualWithGlobalScope) {
                    args.add("--pid=${android.os.Process.myPid()}")
                }
                // The stream starts from the last 150 buffered lines, then follows new ones.
                args.addAll(listOf("-T", "150"))

                val process = ProcessBuilder(args)
                    .redirectErrorStream(true)
                    .start()
                ownProcess = process
                activeProcess = process
                BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                    while (isActive) {
                        // readLine returns null when the process exits or is destroyed, ending the
                        // loop; isActive is checked only between lines.
                        val line = reader.readLine() ?: break
                        _uiState.update { current ->
                            val next = (current.lines + line).takeLast(MAX_LINES)
                            current.copy(lines = next)
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures raised after cancellation, such as the stream closing when
                // stopStreaming destroys the process, are not reported as errors.
                if (isActive) {
                    _uiState.update {
                        it.copy(
                            isStreaming = false,
                            errorMessage = "读取 logcat 失败：${e.message ?: "系统拒绝执行 logcat 进程"}",
                        )
                    }
                }
            } finally {
                runCatching { ownProcess?.destroy() }
                if (activeProcess === ownProcess) activeProcess = null
            }
        }
    }

    fun stopStreaming() {
        // Destroying the process after cancelling unblocks a readLine that cancellation alone
        // cannot interrupt.
        streamJob?.cancel()
        streamJob = null
        runCatching { activeProcess?.destroy() }
        activeProcess = null
        _uiState.update { it.copy(isStreaming = false) }
    }

    fun clearLines() {
        _uiState.update { it.copy(lines = emptyList()) }
    }

    fun setMinLevel(level: LogcatLevel) {
        _uiState.update { it.copy(minLevel = level) }
    }

    fun setKeyword(query: String) {
        _uiState.update { it.copy(keyword = query) }
    }

    override fun onCleared() {
        // This kills the logcat process so it does not outlive the ViewModel.
        stopStreaming()
        super.onCleared()
    }

    companion object {
        private const val MAX_LINES = 400
        const val ADB_GRANT_COMMAND = "adb shell pm grant work.siqi.app android.permission.READ_LOGS"
    }
}
