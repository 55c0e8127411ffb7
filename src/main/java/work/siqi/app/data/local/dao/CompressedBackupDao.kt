/*
 * Stores compressed backups tied to chat sessions, listed newest first. A backup can be found by
 * its own id, by its session, or by the summary message id it records. insert replaces a row on
 * key conflict, and deleteBySession removes all backups of one session.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.CompressedBackupEntity

@Dao
interface CompressedBackupDao {
    @Query("SELECT * FROM compressed_backups WHERE sessionId = :sessionId ORDER BY createdAt DESC")
    fun observeBySession(sessionId: String): Flow<List<CompressedBackupEntity>>

    @Query("SELECT * FROM compressed_backups WHERE sessionId = :sessionId ORDER BY createdAt DESC")
    suspend fun getBySession(sessionId: String): List<CompressedBackupEntity>

    @Query("SELECT * FROM compressed_backups WHERE id = :backupId")
    suspend fun getById(backupId: String): CompressedBackupEntity?

    @Query("SELECT * FROM compressed_backups WHERE summaryMessageId = :summaryMessageId LIMIT 1")
    suspend fun getBySummaryMessageId(summaryMessageId: String): CompressedBackupEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CompressedBackupEntity)

    @Query("DELETE FROM compressed_backups WHERE id = :backupId")
    suspend fun deleteById(backupId: String)

    /**
     * Removes only the backup rows of the session. Rows in chat_messages are not touched by
     * this query.
     */
    @Query("DELETE FROM compressed_backups WHERE sessionId = :sessionId")
    suspend fun deleteBySession(sessionId: String)
}
