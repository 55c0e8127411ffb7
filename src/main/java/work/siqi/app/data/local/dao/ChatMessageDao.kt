/*
 * Stores chat messages grouped by session id, and every session read orders them by createdAt.
 * Reads return one-shot lists, observed flows, offset pages, counts and a token total. Writes
 * replace a row whose key already exists. replaceSessionMessages swaps a session's whole message
 * set inside one transaction.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.ChatMessageEntity

@Dao
interface ChatMessageDao {
    @Query("SELECT * FROM chat_messages WHERE sessionId = :sessionId ORDER BY createdAt ASC")
    suspend fun getBySession(sessionId: String): List<ChatMessageEntity>

    @Query("SELECT * FROM chat_messages WHERE sessionId = :sessionId ORDER BY createdAt ASC")
    fun observeBySession(sessionId: String): Flow<List<ChatMessageEntity>>

    /**
     * Pages by offset in oldest-first order. Limit 50 with offset 100 returns the 101st through
     * 150th messages of the session.
     */
    @Query("SELECT * FROM chat_messages WHERE sessionId = :sessionId ORDER BY createdAt ASC LIMIT :limit OFFSET :offset")
    suspend fun getPage(sessionId: String, limit: Int, offset: Int): List<ChatMessageEntity>

    /**
     * Returns messages newest first, unlike the other session reads. Limit 20 gives the latest 20
     * messages in reverse chronological order.
     */
    @Query("SELECT * FROM chat_messages WHERE sessionId = :sessionId ORDER BY createdAt DESC LIMIT :limit")
    fun observeLatestBySession(sessionId: String, limit: Int): Flow<List<ChatMessageEntity>>

    @Query("SELECT * FROM chat_messages WHERE id = :messageId")
    suspend fun getById(messageId: String): ChatMessageEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ChatMessageEntity)

    /**
     * With REPLACE, a key conflict deletes the existing row and inserts the new one, so the whole
     * list is written even when some messages already exist.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<ChatMessageEntity>)

    @Query("DELETE FROM chat_messages WHERE sessionId = :sessionId")
    suspend fun deleteBySession(sessionId: String)

    @Query("DELETE FROM chat_messages WHERE id = :messageId")
    suspend fun deleteById(messageId: String)

    @Query("SELECT COUNT(*) FROM chat_messages WHERE sessionId = :sessionId")
    suspend fun getCountBySession(sessionId: String): Int

    @Query("SELECT COUNT(*) FROM chat_messages WHERE sessionId = :sessionId")
    fun observeCountBySession(sessionId: String): Flow<Int>

    /**
     * SUM over zero rows is NULL in SQL, so COALESCE makes a session without messages report 0
     * instead of failing the Int mapping.
     */
    @Query("SELECT COALESCE(SUM(tokenEstimate), 0) FROM chat_messages WHERE sessionId = :sessionId")
    suspend fun sumTokensBySession(sessionId: String): Int

    /**
     * Runs the delete and the insert in one transaction. If the insert fails, the delete rolls
     * back, and observers see only the committed result. An empty list returns right after the
     * delete and leaves the session with no messages.
     */
    @Transaction
    suspend fun replaceSessionMessages(sessionId: String, messages: List<ChatMessageEntity>) {
        deleteBySession(sessionId)
        if (messages.isEmpty()) return
        insertAll(messages)
    }
}
