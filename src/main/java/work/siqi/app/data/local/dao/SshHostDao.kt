/*
 * Stores saved SSH hosts sorted by alias. Beyond full-row upserts, it has targeted updates for the
 * stored host fingerprint and for the last connection time.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.SshHostEntity

@Dao
interface SshHostDao {
    @Query("SELECT * FROM ssh_hosts ORDER BY alias")
    fun observeAll(): Flow<List<SshHostEntity>>

    @Query("SELECT * FROM ssh_hosts WHERE id = :id")
    suspend fun getById(id: String): SshHostEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SshHostEntity)

    @Query("DELETE FROM ssh_hosts WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * fingerprint is nullable, so passing null clears the stored value. updatedAt is set as well.
     */
    @Query("UPDATE ssh_hosts SET hostFingerprint = :fingerprint, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateFingerprint(
        id: String,
        fingerprint: String?,
        updatedAt: Long
    )

    /**
     * Changes only lastConnectedAt. Unlike updateFingerprint, it leaves updatedAt as it was.
     */
    @Query("UPDATE ssh_hosts SET lastConnectedAt = :connectedAt WHERE id = :id")
    suspend fun updateLastConnected(
        id: String,
        connectedAt: Long
    )
}
