/*
 * Keeps clipboard history with the most recently updated entries first. findByContent lets a
 * caller spot an entry that already holds the same text before calling upsert, which replaces rows
 * on key conflict. count and trimToLimit keep the table near a fixed size.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.ClipboardHistoryEntity

@Dao
interface ClipboardHistoryDao {
    @Query("SELECT * FROM clipboard_history ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<ClipboardHistoryEntity>>

    @Query("SELECT * FROM clipboard_history ORDER BY updatedAt DESC")
    suspend fun getAllSnapshot(): List<ClipboardHistoryEntity>

    /**
     * Matches content as a substring, and SQLite's LIKE ignores ASCII case. An empty query becomes
     * '%%', which matches every row with non-null content.
     */
    @Query(
        """
        SELECT * FROM clipboard_history
        WHERE content LIKE '%' || :query || '%'
        ORDER BY updatedAt DESC
        """
    )
    fun search(query: String): Flow<List<ClipboardHistoryEntity>>

    /**
     * Matches the text exactly. LIMIT 1 returns a single row even if the same text was stored more
     * than once.
     */
    @Query("SELECT * FROM clipboard_history WHERE content = :content LIMIT 1")
    suspend fun findByContent(content: String): ClipboardHistoryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ClipboardHistoryEntity)

    @Query("DELETE FROM clipboard_history WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM clipboard_history")
    suspend fun clearAll()

    @Query("SELECT COUNT(*) FROM clipboard_history")
    suspend fun count(): Int

    /**
     * Keeps the newest :limit rows by updatedAt and deletes the rest. With the default of 200,
     * the 201st newest entry and every older one are removed.
     */
    @Query(
        """
        DELETE FROM clipboard_history
        WHERE id NOT IN (
            SELECT id FROM clipboard_history ORDER BY updatedAt DESC LIMIT :limit
        )
        """
    )
    suspend fun trimToLimit(limit: Int = 200)
}
