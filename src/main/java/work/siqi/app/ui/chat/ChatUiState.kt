/*
 * Holds one immutable snapshot of the chat screen, covering the session, the chosen provider and
 * model, the loaded messages, the streaming draft and any pending tool approvals. Its derived
 * properties turn that data into pagination and send-button decisions, so the UI reads them rather
 * than checking the fields again.
 */
package work.siqi.app.ui.chat

import work.siqi.app.core.toolcalling.PendingToolCallApproval
import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.CompressedBackup
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProjectSpace
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderWithModels

data class ChatUiState(
    val sessionId: String = "default",
    val session: ChatSession? = null,
    val project: ProjectSpace? = null,
    val activeProvider: ProviderConfig? = null,
    val activeModel: ModelInfo? = null,
    val providersWithModels: List<ProviderWithModels> = emptyList(),
    val settings: AppSettings = AppSettings(),
    val isLoading: Boolean = true,
    val isGenerating: Boolean = false,
    val streamingDraft: StreamingDraft? = null,
    val inputText: String = "",
    val messages: List<ChatMessage> = emptyList(),
    val totalMessageCount: Int = 0,
    val loadedLimit: Int = 50,
    val backups: List<CompressedBackup> = emptyList(),
    val estimatedContextTokens: Int = 0,
    val contextUsageRatio: Float = 0f,
    val unauthorizedAlertMessage: String? = null,
    val errorMessage: String? = null,
    val pendingToolApprovals: List<PendingToolCallApproval> = emptyList(),
    val activeToolStatusMessage: String? = null
) {
    /**
     * Paging is inferred from counts alone: with 120 total and 50 loaded, this is true until every
     * message is present.
     */
    val hasMoreMessages: Boolean
        get() = totalMessageCount > messages.size

    /**
     * The null checks let the compiler smart-cast activeProvider, so isReadyForChat can be read
     * without a safe call.
     */
    val canSend: Boolean
        get() = !isGenerating && activeProvider != null && activeModel != null && activeProvider.isReadyForChat

    /**
     * Checks run in order and only the first failing one gives the message; isGenerating is never
     * checked, so this can be null while canSend is false.
     */
    val sendDisabledReason: String?
        get() = when {
            activeProvider == null || activeModel == null -> "未选择可用模型，请先配置供应商或切换至本地模拟"
            !activeProvider.enabled -> "当前供应商「${activeProvider.name}」已禁用，请启用或切换模型"
            !(activeProvider.isSimulated || activeProvider.hasApiKey) -> "供应商「${activeProvider.name}」未配置 API Key，请先配置或切换本地模拟"
            else -> null
        }
}
