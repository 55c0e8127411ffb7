/*
 * Storage contract for chat data: sessions, their messages and compression backups, each offered
 * as live Flows plus one-shot suspend reads. Writes report their outcome through AppResult. A
 * session is created with a provider and model id. Messages are then appended, updated, deleted or
 * replaced as a whole list, keyed by session id. Backups written by saveCompressionBackup are
 * listed per session and restored by backup id.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.CompressedBackup

interface ChatRepository {
    // 会话管理
    fun observeSessions(): Flow<List<ChatSession>>
    fun observeActiveSessions(): Flow<List<ChatSession>>
    /** 按项目查询会话列表 */
    fun observeSessionsByProject(projectId: String): Flow<List<ChatSession>>
    fun observeArchivedSessions(): Flow<List<ChatSession>>
    /**
     * includeArchived defaults to false, so callers that omit it ask for a search without archived
     * sessions.
     */
    fun searchSessions(query: String, includeArchived: Boolean = false): Flow<List<ChatSession>>
    fun observeSession(sessionId: String): Flow<ChatSession?>
    suspend fun getSession(sessionId: String): ChatSession?
    suspend fun createSession(
        title: String = "",
        providerId: String,
        modelId: String,
        projectId: String? = null,
        systemPrompt: String = "",
        explicitSessionId: String? = null,
    ): AppResult<ChatSession>

    suspend fun renameSession(sessionId: String, title: String): AppResult<Unit>
    /**
     * The result carries a Boolean on success rather than Unit, so callers get a yes or no outcome
     * as well as success or failure. The companion's DEFAULT_UNTITLED_SESSION and
     * AUTO_TITLE_MAX_LENGTH (20) hold the default title text and a title length limit.
     */
    suspend fun autoTitleSessionIfDefault(
        sessionId: String,
        firstUserMessage: String,
    ): AppResult<Boolean>

    suspend fun deleteSession(sessionId: String): AppResult<Unit>
    suspend fun setSessionPinned(sessionId: String, pinned: Boolean): AppResult<Unit>
    suspend fun setSessionArchived(sessionId: String, archived: Boolean): AppResult<Unit>
    suspend fun updateSessionSystemPrompt(
        sessionId: String,
        systemPrompt: String,
    ): AppResult<Unit>

    suspend fun updateSessionModel(
        sessionId: String,
        providerId: String,
        modelId: String,
    ): AppResult<Unit>

    // 消息管理
    fun observeMessages(sessionId: String): Flow<List<ChatMessage>>
    suspend fun getMessages(sessionId: String): List<ChatMessage>

    /** 分页加载消息 */
    suspend fun getMessagesPage(sessionId: String, page: Int, pageSize: Int = DEFAULT_PAGE_SIZE): List<ChatMessage>

    /** 仅观察最新 N 条消息 */
    fun observeLatestMessages(sessionId: String, limit: Int): Flow<List<ChatMessage>>

    /** 获取会话消息总数 */
    fun observeMessageCount(sessionId: String): Flow<Int>

    suspend fun appendMessage(message: ChatMessage): AppResult<Unit>
    /**
     * Takes the full message list for one session at once, unlike appendMessage and updateMessage,
     * which take a single ChatMessage.
     */
    suspend fun replaceSessionMessages(
        sessionId: String,
        messages: List<ChatMessage>,
    ): AppResult<Unit>

    suspend fun updateMessage(message: ChatMessage): AppResult<Unit>
    suspend fun deleteMessage(sessionId: String, messageId: String): AppResult<Unit>
    suspend fun clearSessionMessages(sessionId: String): AppResult<Unit>

    // 压缩备份
    suspend fun saveCompressionBackup(backup: CompressedBackup): AppResult<Unit>
    /**
     * Unlike the other writes, success carries an Int rather than Unit.
     */
    suspend fun restoreCompressionBackup(backupId: String): AppResult<Int>
    suspend fun getCompressionBackups(sessionId: String): List<CompressedBackup>
    fun observeCompressionBackups(sessionId: String): Flow<List<CompressedBackup>>

    /**
     * DEFAULT_PAGE_SIZE is getMessagesPage's default pageSize. A call that gives only sessionId
     * and page asks for 50 messages per page.
     */
    companion object {
        /** 默认未命名会话标题 */
        const val DEFAULT_UNTITLED_SESSION = "新对话"

        /** 自动标题最大长度 */
        const val AUTO_TITLE_MAX_LENGTH = 20

        /** 默认分页大小 */
        const val DEFAULT_PAGE_SIZE = 50
    }
}
