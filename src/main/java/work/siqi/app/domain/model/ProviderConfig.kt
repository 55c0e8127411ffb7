/*
 * Describes a stored provider for display and chat gating, exposing only whether a key exists and
 * its masked preview.
 */
package work.siqi.app.domain.model

/**
 * Provider 的配置（不包含明文 API Key，只包含掩码）。
 */
data class ProviderConfig(
    val id: String,
    val name: String,
    val type: ProviderType,
    val baseUrl: String,
    /** 是否已保存 API Key。 */
    val hasApiKey: Boolean,
    /** API Key 掩码预览。 */
    val maskedApiKey: String,
    val enabled: Boolean,
    val sortOrder: Int,
    val createdAt: Long,
    val updatedAt: Long
) {
    /**
     * Only LOCAL_MOCK counts as simulated, which lets it pass readiness without a key.
     */
    val isSimulated: Boolean get() = type == ProviderType.LOCAL_MOCK

    /** 是否可以用于发起对话（本地模拟 Provider 不需要 API Key）。 */
    val isReadyForChat: Boolean get() = enabled && (isSimulated || hasApiKey)
}
