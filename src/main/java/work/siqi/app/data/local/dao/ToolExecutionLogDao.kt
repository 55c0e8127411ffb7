/*
 * Logs tool executions. insert adds a row and replaces one on key conflict, observeRecent streams
 * the newest rows by executedAt, 200 by default, and clearAll empties the table.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.ToolExecutionLogEntity

@Dao
interface ToolExecutionLogDao {
    @Query("SELECT * FROM tool_execution_logs ORDER BY executedAt DESC LIMIT :limit")
    fun observeRecent(limit: Int = 200): Flow<List<ToolExecutionLogEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ToolExecutionLogEntity)

    @Query("DELETE FROM tool_execution_logs")
    suspend fun clearAll()
}
