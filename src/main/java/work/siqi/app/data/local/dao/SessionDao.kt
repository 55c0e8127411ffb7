/*
 * Stores chat sessions and offers active, archived, per-project and searched lists. Pinned rows
 * sort first in the active, all and search lists. Each targeted update changes its own columns and
 * also updatedAt, which moves the session up in every list ordered by updatedAt.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.SessionEntity

@Dao
interface SessionDao {
    /**
     * pinned is stored as 1 or 0, so DESC puts pinned sessions above unpinned ones, with each
     * group newest first.
     */
    @Query("SELECT * FROM sessions WHERE archived = 0 ORDER BY pinned DESC, updatedAt DESC")
    fun observeActive(): Flow<List<SessionEntity>>

    @Query("SELECT * FROM sessions ORDER BY pinned DESC, updatedAt DESC")
    fun observeAll(): Flow<List<SessionEntity>>

    /**
     * Archived sessions ignore pinned and sort by updatedAt alone.
     */
    @Query("SELECT * FROM sessions WHERE archived = 1 ORDER BY updatedAt DESC")
    fun observeArchived(): Flow<List<SessionEntity>>

    @Query("SELECT * FROM sessions WHERE id = :sessionId")
    suspend fun getById(sessionId: String): SessionEntity?

    @Query("SELECT * FROM sessions WHERE id = :sessionId")
    fun observeById(sessionId: String): Flow<SessionEntity?>

    @Query("SELECT * FROM sessions WHERE projectId = :projectId ORDER BY updatedAt DESC")
    fun observeByProject(projectId: String): Flow<List<SessionEntity>>

    /**
     * Room binds includeArchived as 1 or 0, so false keeps only rows where archived is 0. A NULL
     * systemPrompt makes its LIKE evaluate to null, so such rows match on title alone. An empty
     * query matches every non-null title.
     */
    @Query(
        """
        SELECT * FROM sessions
        WHERE (:includeArchived = 1 OR archived = 0)
          AND (title LIKE '%' || :query || '%' OR systemPrompt LIKE '%' || :query || '%')
        ORDER BY pinned DESC, updatedAt DESC
        """
    )
    fun searchSessions(query: String, includeArchived: Boolean = false): Flow<List<SessionEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SessionEntity)

    @Query("UPDATE sessions SET title = :title, updatedAt = :updatedAt WHERE id = :sessionId")
    suspend fun updateTitle(sessionId: String, title: String, updatedAt: Long)

    /**
     * Sets providerId and modelId in one statement, so a row never holds one new value and one
     * old one.
     */
    @Query("UPDATE sessions SET modelId = :modelId, providerId = :providerId, updatedAt = :updatedAt WHERE id = :sessionId")
    suspend fun updateModel(sessionId: String, providerId: String, modelId: String, updatedAt: Long)

    @Query("UPDATE sessions SET pinned = :pinned, updatedAt = :updatedAt WHERE id = :sessionId")
    suspend fun setPinned(sessionId: String, pinned: Boolean, updatedAt: Long)

    @Query("UPDATE sessions SET archived = :archived, updatedAt = :updatedAt WHERE id = :sessionId")
    suspend fun setArchived(sessionId: String, archived: Boolean, updatedAt: Long)

    @Query("UPDATE sessions SET systemPrompt = :systemPrompt, updatedAt = :updatedAt WHERE id = :sessionId")
    suspend fun updateSystemPrompt(sessionId: String, systemPrompt: String?, updatedAt: Long)

    /**
     * Overwrites tokenCount with the given value instead of adding to it.
     * ChatMessageDao.sumTokensBySession computes such a total.
     */
    @Query("UPDATE sessions SET tokenCount = :tokenCount, updatedAt = :updatedAt WHERE id = :sessionId")
    suspend fun updateStats(sessionId: String, updatedAt: Long, tokenCount: Int)

    @Query("DELETE FROM sessions WHERE id = :sessionId")
    suspend fun deleteById(sessionId: String)

    /**
     * Sets projectId to NULL on every session of the project. The sessions themselves remain.
     */
    @Query("UPDATE sessions SET projectId = NULL WHERE projectId = :projectId")
    suspend fun detachProject(projectId: String)

}
