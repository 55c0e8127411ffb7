/*
 * Stores root audit log rows. insert adds a row and replaces one on key conflict, observeRecent
 * streams the newest 200 by executedAt by default, and clearAll empties the table.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.RootAuditLogEntity

@Dao
interface RootAuditLogDao {
    @Query("SELECT * FROM root_audit_logs ORDER BY executedAt DESC LIMIT :limit")
    fun observeRecent(limit: Int = 200): Flow<List<RootAuditLogEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: RootAuditLogEntity)

    @Query("DELETE FROM root_audit_logs")
    suspend fun clearAll()
}
