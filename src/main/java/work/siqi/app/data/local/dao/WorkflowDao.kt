/*
 * Stores workflows sorted by name. Besides full-row upserts, it has targeted updates for the
 * enabled flag and the last run time, and count reports how many workflows are stored.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.WorkflowEntity

@Dao
interface WorkflowDao {
    @Query("SELECT * FROM workflows ORDER BY name")
    fun observeAll(): Flow<List<WorkflowEntity>>

    @Query("SELECT * FROM workflows WHERE id = :workflowId")
    suspend fun getById(workflowId: String): WorkflowEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: WorkflowEntity)

    /**
     * Changes enabled and updatedAt together. An unknown workflowId updates no row.
     */
    @Query("UPDATE workflows SET isEnabled = :enabled, updatedAt = :updatedAt WHERE id = :workflowId")
    suspend fun setEnabled(workflowId: String, enabled: Boolean, updatedAt: Long)

    /**
     * Records the run time only, and updatedAt stays unchanged.
     */
    @Query("UPDATE workflows SET lastRunAt = :lastRunAt WHERE id = :workflowId")
    suspend fun updateLastRun(workflowId: String, lastRunAt: Long)

    @Query("DELETE FROM workflows WHERE id = :workflowId")
    suspend fun deleteById(workflowId: String)

    @Query("SELECT COUNT(*) FROM workflows")
    suspend fun count(): Int
}
