package work.siqi.app.ui.dev

/**
 * 设备详细信息页 UI 状态。
 *
 * @property isLoading 首次或刷新时为 `true`。
 * @property jsonContent 采集并格式化后的 JSON 文本。
 */
data class DeviceJsonUiState(
    val isLoading: Boolean = true,
    val jsonContent: String = "",
)
