/*
 * Logs HTTP requests, listed by createdAt with the newest first and capped at 200 by default.
 * search filters by URL or method. trimToLimit prunes older entries, and getById loads a single
 * request again.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.HttpRequestHistoryEntity

@Dao
interface HttpRequestHistoryDao {
    @Query("SELECT * FROM http_request_history ORDER BY createdAt DESC LIMIT :limit")
    fun observeRecent(limit: Int = 200): Flow<List<HttpRequestHistoryEntity>>

    /**
     * Matches the query as a substring of url or method. SQLite's LIKE ignores ASCII case, so the
     * query "get" matches method GET as well as any URL containing "Get".
     */
    @Query(
        """
        SELECT * FROM http_request_history
        WHERE url LIKE '%' || :query || '%' OR method LIKE '%' || :query || '%'
        ORDER BY createdAt DESC
        LIMIT :limit
        """
    )
    fun search(query: String, limit: Int = 200): Flow<List<HttpRequestHistoryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: HttpRequestHistoryEntity)

    @Query("DELETE FROM http_request_history WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT COUNT(*) FROM http_request_history")
    suspend fun count(): Int

    /**
     * Orders by createdAt rather than updatedAt, so the earliest recorded requests are deleted
     * first once the count passes :limit.
     */
    @Query(
        """
        DELETE FROM http_request_history
        WHERE id NOT IN (
            SELECT id FROM http_request_history ORDER BY createdAt DESC LIMIT :limit
        )
        """
    )
    suspend fun trimToLimit(limit: Int = 200)

    @Query("DELETE FROM http_request_history")
    suspend fun clearAll()

    @Query("SELECT * FROM http_request_history WHERE id = :id")
    suspend fun getById(id: String): HttpRequestHistoryEntity?
}
