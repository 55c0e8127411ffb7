package work.siqi.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.SystemPromptPreset
import work.siqi.app.domain.model.ThemeMode

/**
 * 视图外观、聊天编排等应用配置偏好管理用例
 */
interface ManageSettingsUseCase {
    /**
     * 订阅系统配置变更流
     */
    fun getSettingsFlow(): Flow<AppSettings>

    /**
     * 设置系统明暗或跟随偏好
     */
    suspend fun updateThemeMode(mode: ThemeMode)

    /**
     * 切换 Enter 发送快捷开关
     */
    suspend fun updateEnterToSend(enabled: Boolean)

    /**
     * 切换流式响应开关
     */
    suspend fun updateStreamResponse(enabled: Boolean)

    /**
     * 设置模型随机性 temperature
     */
    suspend fun updateTemperature(temperature: Float)

    /**
     * 设置回复最大 token 上限
     */
    suspend fun updateMaxTokens(maxTokens: Int)

    /**
     * 切换自动上下文压缩开关
     */
    suspend fun updateAutoCompressContext(enabled: Boolean)

    /**
     * 切换紧凑信息密度展示偏好
     */
    suspend fun updateCompactDensity(enabled: Boolean)

    /**
     * 更改系统词预设
     */
    suspend fun updateSystemPromptPreset(preset: SystemPromptPreset)

    /**
     * 更改自定义系统提示词
     */
    suspend fun updateCustomSystemPrompt(prompt: String)

    /**
     * 开启或关闭聊天中的工具调用
     */
    suspend fun updateEnableToolCallingInChat(enabled: Boolean) {}

    /**
     * 开启或关闭工具调用免确认自动执行
     */
    suspend fun updateAutoExecuteToolCalls(enabled: Boolean) {}
}
