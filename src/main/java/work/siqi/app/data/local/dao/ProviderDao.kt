/*
 * Stores model providers. This covers full-row upserts and targeted updates for the stored key
 * string and the enabled flag, and both targeted updates also set updated_at.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.ProviderEntity

@Dao
interface ProviderDao {
    @Query("SELECT * FROM app_providers ORDER BY name")
    fun observeAll(): Flow<List<ProviderEntity>>

    /**
     * Puts built-in providers first and then sorts by name. observeAll sorts by name alone, so the
     * two lists can differ in order.
     */
    @Query("SELECT * FROM app_providers ORDER BY is_built_in DESC, name")
    suspend fun getAll(): List<ProviderEntity>

    @Query("SELECT * FROM app_providers WHERE id = :providerId")
    suspend fun getById(providerId: String): ProviderEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ProviderEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<ProviderEntity>)

    @Query("DELETE FROM app_providers WHERE id = :providerId")
    suspend fun deleteById(providerId: String)

    /**
     * Writes the passed string into encrypted_api_key unchanged, and no transformation happens in
     * this query. An unknown providerId updates no row.
     */
    @Query(
        """
        UPDATE app_providers
        SET encrypted_api_key = :encryptedApiKey,
            updated_at = :updatedAt
        WHERE id = :providerId
        """
    )
    suspend fun updateEncryptedApiKey(
        providerId: String,
        encryptedApiKey: String,
        updatedAt: Long
    )

    /**
     * Sets enabled and updated_at together in one statement. An unknown providerId updates no row.
     */
    @Query(
        """
        UPDATE app_providers
        SET enabled = :enabled,
            updated_at = :updatedAt
        WHERE id = :providerId
        """
    )
    suspend fun setEnabled(
        providerId: String,
        enabled: Boolean,
        updatedAt: Long
    )

    @Query("SELECT COUNT(*) FROM app_providers")
    suspend fun count(): Int
}
