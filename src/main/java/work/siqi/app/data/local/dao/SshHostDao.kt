/*
 * Stores saved SSH hosts sorted by name. Beyond full-row upserts, it has targeted updates for the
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
    @Query("SELECT * FROM app_ssh_hosts ORDER BY name")
    fun observeAll(): Flow<List<SshHostEntity>>

    @Query("SELECT * FROM app_ssh_hosts WHERE id = :id")
    suspend fun getById(id: String): SshHostEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SshHostEntity)

    @Query("DELETE FROM app_ssh_hosts WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * fingerprint is nullable, so passing null clears the stored value. updated_at is set as well.
     */
    @Query("UPDATE app_ssh_hosts SET host_fingerprint = :fingerprint, updated_at = :updatedAt WHERE id = :id")
    suspend fun updateFingerprint(
        id: String,
        fingerprint: String?,
        updatedAt: Long
    )

    /**
     * Changes only last_connected_at. Unlike updateFingerprint, it leaves updated_at as it was.
     */
    @Query("UPDATE app_ssh_hosts SET last_connected_at = :connectedAt WHERE id = :id")
    suspend fun updateLastConnected(
        id: String,
        connectedAt: Long
    )
}
