/*
 * Implements the chat repository on top of three Room DAOs, one each for sessions, messages and
 * compression backups, and converts entities to domain models on every read. Observe methods
 * return DAO flows mapped per emission, while suspend methods switch to the IO dispatcher. Every
 * write returns an AppResult: failures are mapped through ErrorMapper, and cancellation is
 * rethrown. Any change to messages is followed by an updateStats call, so the session's token
 * count and updatedAt stay in step with the message table. Compression backups are serialized with
 * the injected Json and are tied to sessions and to a summary message, so deleting or restoring
 * messages also touches the backup table.
 */
package work.siqi.app.data.repository

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.local.dao.ChatMessageDao
import work.siqi.app.data.local.dao.CompressedBackupDao
import work.siqi.app.data.local.dao.SessionDao
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.CompressedBackup
import work.siqi.app.domain.repository.ChatRepository

/**
 * Room-backed chat repository.
 */
@Singleton
class RoomChatRepository @Inject constructor(
    internal val sessionDao: SessionDao,
    internal val chatMessageDao: ChatMessageDao,
    private val compressedBackupDao: CompressedBackupDao,
    internal val json: Json,
    private val dispatchers: DispatcherProvider,
) : ChatRepository {
    /**
     * Each emission of the DAO flow is turned into domain sessions, so collectors get a fresh list
     * whenever the table changes.
     */
    override fun observeSessions(): Flow<List<ChatSession>> =
        sessionDao.observeAll().map { entities -> entities.map { it.toDomain() } }
    override fun observeActiveSessions(): Flow<List<ChatSession>> =
        sessionDao.observeActive().map { entities -> entities.map { it.toDomain() } }
    override fun observeArchivedSessions(): Flow<List<ChatSession>> =
        sessionDao.observeArchived().map { entities -> entities.map { it.toDomain() } }
    override fun observeSessionsByProject(projectId: String): Flow<List<ChatSession>> =
        sessionDao.observeByProject(projectId).map { entities -> entities.map { it.toDomain() } }

    /**
     * Emits null while no row has this id, for example after deleteSession removes it.
     */
    override fun observeSession(sessionId: String): Flow<ChatSession?> =
        sessionDao.observeById(sessionId).map { it?.toDomain() }

    /**
     * The query is trimmed first, so a blank or whitespace-only query never reaches the DAO
     * search.
     */
    override fun searchSessions(query: String, includeArchived: Boolean): Flow<List<ChatSession>> {
        val normalized = query.trim()
        if (normalized.isEmpty()) {
            // An empty query falls back to the plain lists: all sessions when archived ones are
            // included, otherwise only active ones.
            return if (includeArchived) observeSessions() else observeActiveSessions()
        }
        return sessionDao.searchSessions(normalized, includeArchived).map { entities -> entities.map { it.toDomain() } }
    }

    override fun observeMessages(sessionId: String): Flow<List<ChatMessage>> =
        chatMessageDao.observeBySession(sessionId).map { entities -> entities.map { it.toDomain() } }

    /**
     * A zero or negative limit is raised to 1, so asking for 0 or -5 messages still observes the
     * single latest message.
     */
    override fun observeLatestMessages(sessionId: String, limit: Int): Flow<List<ChatMessage>> =
        chatMessageDao.observeLatestBySession(sessionId, limit.coerceAtLeast(1))
            .map { entities -> entities.map { it.toDomain() } }

    override fun observeMessageCount(sessionId: String): Flow<Int> =
        chatMessageDao.observeCountBySession(sessionId)

    override suspend fun getMessages(sessionId: String): List<ChatMessage> =
        withContext(dispatchers.io) {
            chatMessageDao.getBySession(sessionId).map { it.toDomain() }
        }

    /**
     * Loads every message of the session, then slices in memory, so the page order is whatever
     * order getBySession returns. For example, page 2 with pageSize 20 drops 40 rows and returns
     * rows 41 to 60. A page past the end gives an empty list.
     */
    override suspend fun getMessagesPage(sessionId: String, page: Int, pageSize: Int): List<ChatMessage> =
        withContext(dispatchers.io) {
            chatMessageDao.getBySession(sessionId)
                .drop(page * pageSize)
                .take(pageSize)
                .map { it.toDomain() }
        }

    override suspend fun getSession(sessionId: String): ChatSession? =
        withContext(dispatchers.io) {
            sessionDao.getById(sessionId)?.toDomain()
        }

    /**
     * A blank explicitSessionId makes the session get a random UUID. A non-blank one is used as
     * the row id as given.
     */
    override suspend fun createSession(
        title: String,
        providerId: String,
        modelId: String,
        projectId: String?,
        systemPrompt: String,
        explicitSessionId: String?,
    ): AppResult<ChatSession> =
        withContext(dispatchers.io) {
            createSession(this@RoomChatRepository, explicitSessionId, title, providerId, modelId, projectId, systemPrompt)
        }

    override suspend fun renameSession(sessionId: String, title: String): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                // The title is trimmed before it is stored, but it is not checked for being empty.
                sessionDao.updateTitle(sessionId = sessionId, title = title.trim(), updatedAt = System.currentTimeMillis())
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * Renames a session from its first user message only if its current title is blank or one of
     * the placeholders. Returns Success(true) only when a new title was written. A missing
     * session, a custom title or an empty message gives Success(false).
     */
    override suspend fun autoTitleSessionIfDefault(sessionId: String, firstUserMessage: String): AppResult<Boolean> =
        withContext(dispatchers.io) {
            try {
                val session = sessionDao.getById(sessionId)
                if (session == null || !session.title.isDefaultAutoTitleCandidate()) {
                    AppResult.Success(false)
                } else {
                    // Runs of whitespace, including newlines, are collapsed to single spaces
                    // before trimming. For example, "  hi\n\n  there  " becomes "hi there".
                    val normalized = firstUserMessage.replace(Regex("\\s+"), " ").trim()
                    if (normalized.isEmpty()) {
                        AppResult.Success(false)
                    } else {
                        // The title is at most the first 20 characters of the normalized message.
                        // Shorter messages are used whole.
                        val title = normalized.take(20)
                        sessionDao.updateTitle(sessionId = sessionId, title = title, updatedAt = System.currentTimeMillis())
                        AppResult.Success(true)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun setSessionPinned(sessionId: String, pinned: Boolean): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                sessionDao.setPinned(sessionId, pinned, System.currentTimeMillis())
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun setSessionArchived(sessionId: String, archived: Boolean): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                sessionDao.setArchived(sessionId, archived, System.currentTimeMillis())
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun updateSessionModel(sessionId: String, providerId: String, modelId: String): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                sessionDao.updateModel(sessionId, providerId, modelId, System.currentTimeMillis())
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun updateSessionSystemPrompt(sessionId: String, systemPrompt: String): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                sessionDao.updateSystemPrompt(sessionId, systemPrompt, System.currentTimeMillis())
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * The session's token count is recomputed by summing in the database after the insert, not by
     * adding this message's estimate. This keeps the stored total equal to the rows actually
     * present.
     */
    override suspend fun appendMessage(message: ChatMessage): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                chatMessageDao.insert(message.toEntity())
                val tokenSum = chatMessageDao.sumTokensBySession(message.sessionId)
                // updatedAt is taken from the message's own createdAt, so a message appended with
                // an older timestamp also sets the session's updatedAt to that older time.
                sessionDao.updateStats(
                    sessionId = message.sessionId,
                    updatedAt = message.createdAt,
                    tokenCount = tokenSum,
                )
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * Writes through the same insert call as appendMessage, then recomputes the token sum. Unlike
     * appendMessage, it stamps the session with the current time.
     */
    override suspend fun updateMessage(message: ChatMessage): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                chatMessageDao.insert(message.toEntity())
                val tokenSum = chatMessageDao.sumTokensBySession(message.sessionId)
                sessionDao.updateStats(
                    sessionId = message.sessionId,
                    updatedAt = System.currentTimeMillis(),
                    tokenCount = tokenSum,
                )
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * sessionId is used only for the stats update. The message itself is deleted by its id alone.
     */
    override suspend fun deleteMessage(sessionId: String, messageId: String): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                chatMessageDao.deleteById(messageId)
                // If the deleted message was the summary produced by a compression, that backup is
                // removed too, so no backup is left pointing at a summary that no longer exists.
                compressedBackupDao.getBySummaryMessageId(messageId)?.let { backup ->
                    compressedBackupDao.deleteById(backup.id)
                }
                val tokenSum = chatMessageDao.sumTokensBySession(sessionId)
                sessionDao.updateStats(
                    sessionId = sessionId,
                    updatedAt = System.currentTimeMillis(),
                    tokenCount = tokenSum,
                )
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun clearSessionMessages(sessionId: String): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                chatMessageDao.deleteBySession(sessionId)
                compressedBackupDao.deleteBySession(sessionId)
                // With every message removed, the token count is set to 0 directly instead of
                // querying a sum.
                sessionDao.updateStats(sessionId = sessionId, updatedAt = System.currentTimeMillis(), tokenCount = 0)
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * Backups and messages are deleted before the session row itself.
     */
    override suspend fun deleteSession(sessionId: String): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                compressedBackupDao.deleteBySession(sessionId)
                chatMessageDao.deleteBySession(sessionId)
                sessionDao.deleteById(sessionId)
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun replaceSessionMessages(sessionId: String, messages: List<ChatMessage>): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                val entities = messages.map { it.toEntity() }
                chatMessageDao.replaceSessionMessages(sessionId = sessionId, messages = entities)
                // The total comes from the list passed in rather than from a database query. For
                // example, estimates of 10, 25 and 5 store 40.
                val tokenSum = messages.sumOf { it.tokenEstimate }
                sessionDao.updateStats(sessionId = sessionId, updatedAt = System.currentTimeMillis(), tokenCount = tokenSum)
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * Each backup entity is decoded with the injected Json, which carries the backup's stored
     * original messages.
     */
    override fun observeCompressionBackups(sessionId: String): Flow<List<CompressedBackup>> =
        compressedBackupDao.observeBySession(sessionId).map { entities -> entities.map { it.toDomain(json) } }

    override suspend fun getCompressionBackups(sessionId: String): List<CompressedBackup> =
        withContext(dispatchers.io) {
            compressedBackupDao.getBySession(sessionId).map { it.toDomain(json) }
        }

    override suspend fun saveCompressionBackup(backup: CompressedBackup): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                compressedBackupDao.insert(backup.toEntity(json))
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * Undoes a compression. The summary message is removed, the original messages are reinserted,
     * the backup is dropped, and the session's token count is recomputed. The result is the number
     * of messages restored.
     */
    override suspend fun restoreCompressionBackup(backupId: String): AppResult<Int> =
        withContext(dispatchers.io) {
            try {
                // A missing backup or one with no original messages raises an
                // IllegalStateException through error(). The catch below turns it into an Error
                // result.
                val backup = compressedBackupDao.getById(backupId)?.toDomain(json)
                    ?: error("找不到指定的压缩备份记录")
                if (backup.originalMessages.isEmpty()) error("备份记录中无原始消息可还原")
                // The summary is deleted before the originals are inserted, so the session never
                // holds both the summary and the messages it replaced.
                chatMessageDao.deleteById(backup.summaryMessageId)
                chatMessageDao.insertAll(backup.originalMessages.map { it.toEntity() })
                compressedBackupDao.deleteById(backup.id)
                val tokenSum = chatMessageDao.sumTokensBySession(backup.sessionId)
                sessionDao.updateStats(
                    sessionId = backup.sessionId,
                    updatedAt = System.currentTimeMillis(),
                    tokenCount = tokenSum,
                )
                AppResult.Success(backup.originalMessages.size)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    // Blank or placeholder titles may be replaced by one taken from the first user message.
    private fun String.isDefaultAutoTitleCandidate(): Boolean {
        // Two placeholders must match the whole trimmed title. The other two only need to be a
        // prefix, so a title that starts with one of those and has a suffix after it also counts.
        val normalized = trim()
        return normalized.isEmpty() ||
            normalized == "新对话" ||
            normalized == "新建对话" ||
            normalized.startsWith("工作台会话") ||
            normalized.startsWith("项目会话")
    }

}
