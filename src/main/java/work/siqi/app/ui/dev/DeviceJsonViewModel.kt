/*
 * Collects a one-off system snapshot, formats it as JSON and exposes the result as a state flow.
 * init starts the first collection and refresh repeats it. Saving reads whatever JSON the state
 * holds at call time. It writes a new timestamped file on the IO dispatcher and reports one
 * message through the callback.
 */
package work.siqi.app.ui.dev

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import work.siqi.app.data.files.LocalFileManager
import work.siqi.app.data.system.SystemInfoCollector

/**
 * 设备详细信息页 ViewModel。
 *
 * 在协程中异步调用 [SystemInfoCollector.collectFullSnapshot]，通过
 * [SystemInfoCollector.formatAsJson] 输出 JSON 字符串；页面绑定的是**采集完成后的快照**
 * （状态），不是持续订阅系统属性的响应式字段。进入页面或调用 [refresh] 时更新。
 *
 * 支持将当前快照写入 [LocalFileManager.appWorkspaceDir]。
 */
class DeviceJsonViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val collector: SystemInfoCollector,
    private val fileManager: LocalFileManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DeviceJsonUiState())
    val uiState: StateFlow<DeviceJsonUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    /** 重新采集并格式化。 */
    fun refresh() {
        viewModelScope.launch {
            // Resets to loading with empty content, so the old JSON disappears during collection.
            // Overlapping refresh calls each run their own coroutine, and the last one to finish
            // sets the final content.
            _uiState.value = DeviceJsonUiState(isLoading = true)
            val snapshot = collector.collectFullSnapshot()
            val json = collector.formatAsJson(snapshot)
            _uiState.value = DeviceJsonUiState(isLoading = false, jsonContent = json)
        }
    }

    /**
     * 将当前 [uiState.jsonContent] 写入 [LocalFileManager.appWorkspaceDir]。
     *
     * @param onResult 接收提示文案：无内容、保存成功（含文件路径）或保存失败（含错误信息）。
     */
    fun saveToWorkspace(onResult: (String) -> Unit) {
        val json = _uiState.value.jsonContent
        // Blank content covers both the loading state and an empty result. Nothing is launched in
        // that case, and the callback runs synchronously.
        if (json.isBlank()) {
            onResult("尚无 JSON 内容可保存")
            return
        }
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    val dir = fileManager.appWorkspaceDir
                    // The millisecond timestamp gives each save a separate file rather than
                    // overwriting an earlier one.
                    val file = File(dir, "device_info_${System.currentTimeMillis()}.json")
                    file.writeText(json)
                    file.absolutePath
                }
            }
            result
                .onSuccess { path -> onResult("已保存到文件工作区：$path") }
                .onFailure { e -> onResult("保存失败：${e.message}") }
        }
    }
}
