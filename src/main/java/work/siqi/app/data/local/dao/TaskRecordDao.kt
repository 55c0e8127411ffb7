/*
 * Stores task records. observeAll streams them with the most recently updated first, upsert
 * inserts a record or replaces one with the same key, and deleteById removes a single record.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.TaskRecordEntity

@Dao
interface TaskRecordDao {
    @Query("SELECT * FROM task_records ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<TaskRecordEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: TaskRecordEntity)

    @Query("DELETE FROM task_records WHERE id = :taskId")
    suspend fun deleteById(taskId: String)
}
