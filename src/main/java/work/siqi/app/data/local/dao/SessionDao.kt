/*
 * Stores chat sessions and offers active, archived, per-project and searched lists. Pinned rows
 * sort first in the active, all and search lists. Each targeted update changes its own columns and
 * also updated_at, which moves the session up in every list ordered by updated_at.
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
    @Query("SELECT * FROM app_sessions WHERE archived = 0 ORDER BY pinned DESC, updated_at DESC")
    fun observeActive(): Flow<List<SessionEntity>>

    @Query("SELECT * FROM app_sessions ORDER BY pinned DESC, updated_at DESC")
    fun observeAll(): Flow<List<SessionEntity>>

    /**
     * Archived sessions ignore pinned and sort by updated_at alone.
     */
    @Query("SELECT * FROM app_sessions WHERE archived = 1 ORDER BY updated_at DESC")
    fun observeArchived(): Flow<List<SessionEntity>>

    @Query("SELECT * FROM app_sessions WHERE id = :sessionId")
    suspend fun getById(sessionId: String): SessionEntity?

    @Query("SELECT * FROM app_sessions WHERE id = :sessionId")
    fun observeById(sessionId: String): Flow<SessionEntity?>

    @Query("SELECT * FROM app_sessions WHERE project_id = :projectId ORDER BY updated_at DESC")
    fun observeByProject(projectId: String): Flow<List<SessionEntity>>

    /**
     * Room binds includeArchived as 1 or 0, so false keeps only rows where archived is 0. A NULL
     * system_prompt makes its LIKE evaluate to null, so such rows match on title alone. An empty
     * query matches every non-null title.
     */
    @Query(
        """
        SELECT * FROM app_sessions
        WHERE (:includeArchived = 1 OR archived = 0)
          AND (title LIKE '%' || :query || '%' OR system_prompt LIKE '%' || :query || '%')
        ORDER BY pinned DESC, updated_at DESC
        """
    )
    fun searchSessions(query: String, includeArchived: Boolean = false): Flow<List<SessionEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SessionEntity)

    @Query("UPDATE app_sessions SET title = :title, updated_at = :updatedAt WHERE id = :sessionId")
    suspend fun updateTitle(sessionId: String, title: String, updatedAt: Long)

    /**
     * Sets provider_id and model_id in one statement, so a row never holds one new value and one
     * old one.
     */
    @Query("UPDATE app_sessions SET model_id = :modelId, provider_id = :providerId, updated_at = :updatedAt WHERE id = :sessionId")
    suspend fun updateModel(sessionId: String, providerId: String, modelId: String, updatedAt: Long)

    @Query("UPDATE app_sessions SET pinned = :pinned, updated_at = :updatedAt WHERE id = :sessionId")
    suspend fun setPinned(sessionId: String, pinned: Boolean, updatedAt: Long)

    @Query("UPDATE app_sessions SET archived = :archived, updated_at = :updatedAt WHERE id = :sessionId")
    suspend fun setArchived(sessionId: String, archived: Boolean, updatedAt: Long)

    @Query("UPDATE app_sessions SET system_prompt = :systemPrompt, updated_at = :updatedAt WHERE id = :sessionId")
    suspend fun updateSystemPrompt(sessionId: String, systemPrompt: String?, updatedAt: Long)

    /**
     * Overwrites total_tokens with the given value instead of adding to it.
     * ChatMessageDao.sumTokensBySession computes such a total.
     */
    @Query("UPDATE app_sessions SET total_tokens = :tokenCount, updated_at = :updatedAt WHERE id = :sessionId")
    suspend fun updateStats(sessionId: String, updatedAt: Long, tokenCount: Int)

    @Query("DELETE FROM app_sessions WHERE id = :sessionId")
    suspend fun deleteById(sessionId: String)

    /**
     * Sets project_id to NULL on every session of the project. The sessions themselves remain.
     */
    @Query("UPDATE app_sessions SET project_id = NULL WHERE project_id = :projectId")
    suspend fun detachProject(projectId: String)

}
