/*
 * Stores calculator history as a list ordered by recency. observeRecent streams the newest rows
 * and emits again whenever the table changes. insert adds an entry or overwrites one, and
 * trimToLimit deletes the older rows so the stored history stays bounded.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.CalculatorHistoryEntity

@Dao
interface CalculatorHistoryDao {
    @Query("SELECT * FROM calculator_history ORDER BY createdAt DESC LIMIT :limit")
    fun observeRecent(limit: Int = 100): Flow<List<CalculatorHistoryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CalculatorHistoryEntity)

    @Query("DELETE FROM calculator_history WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Deletes every row outside the newest :limit by createdAt. With limit 2 and rows at times 5,
     * 9 and 7, only the row at 5 is removed. A limit of 0 removes all rows.
     */
    @Query(
        """
        DELETE FROM calculator_history
        WHERE id NOT IN (
            SELECT id FROM calculator_history ORDER BY createdAt DESC LIMIT :limit
        )
        """
    )
    suspend fun trimToLimit(limit: Int = 100)

    @Query("DELETE FROM calculator_history")
    suspend fun clearAll()
}
