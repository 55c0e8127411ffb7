package work.siqi.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ConnectionTestResult
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType
import work.siqi.app.domain.model.ProviderWithModels

/**
 * 模型供应商管理用例
 */
interface ManageProviderUseCase {
    
    /**
     * 观测本地数据库的活跃供应商列表
     */
    fun observeProviders(): Flow<List<ProviderConfig>>

    /**
     * 观测带模型及默认值的供应商层级结构
     */
    fun observeProvidersWithModels(): Flow<List<ProviderWithModels>>

    /**
     * 自动下发系统预设供应商
     */
    suspend fun ensurePresetProviders()

    /**
     * 预创建、更新供应商配置（维持 API Key 的加密安全性）
     */
    suspend fun saveProvider(
        id: String? = null,
        name: String,
        type: ProviderType,
        baseUrl: String,
        newPlainApiKey: String? = null,
        clearApiKey: Boolean = false,
        enabled: Boolean = true
    ): AppResult<ProviderConfig>

    /**
     * 删除供应商
     */
    suspend fun deleteProvider(providerId: String): AppResult<Unit>

    /**
     * 设定默认模型
     */
    suspend fun setDefaultModel(modelDbId: String): AppResult<Unit>

    /**
     * 刷新供应商的模型列表
     */
    suspend fun refreshModels(providerId: String): AppResult<RefreshModelsResult>

    /**
     * 切换供应商启用态
     */
    suspend fun setProviderEnabled(providerId: String, enabled: Boolean): AppResult<Unit>

    /**
     * 添加自定义模型
     */
    suspend fun addCustomModel(
        providerId: String,
        modelId: String,
        displayName: String,
        contextWindow: Int,
        supportsStreaming: Boolean
    ): AppResult<ModelInfo>

    /**
     * 获取默认对话模型
     */
    suspend fun getDefaultModel(): Pair<ProviderConfig, ModelInfo>?

    /**
     * 测试供应商连接
     */
    suspend fun testConnection(providerId: String): ConnectionTestResult

    /**
     * 选择本地的演示模型作为默认配置
     */
    suspend fun selectLocalMockAsDefault(): AppResult<ModelInfo>

    /**
     * 轮转 API Key 数据加密密钥
     */
    suspend fun rotateApiKeyEncryption(): AppResult<Int>
}
