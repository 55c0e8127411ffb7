/*
 * Stores model providers. This covers full-row upserts and targeted updates for the stored key
 * string and the enabled flag, and both targeted updates also set updatedAt.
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
    @Query("SELECT * FROM providers ORDER BY name")
    fun observeAll(): Flow<List<ProviderEntity>>

    /**
     * Sorts by sortOrder, which puts the preset providers (1 to 5) first, and then by name.
     * observeAll sorts by name alone, so the two lists can differ in order.
     */
    @Query("SELECT * FROM providers ORDER BY sortOrder, name")
    suspend fun getAll(): List<ProviderEntity>

    @Query("SELECT * FROM providers WHERE id = :providerId")
    suspend fun getById(providerId: String): ProviderEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ProviderEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<ProviderEntity>)

    @Query("DELETE FROM providers WHERE id = :providerId")
    suspend fun deleteById(providerId: String)

    /**
     * Writes the passed string into encryptedApiKey unchanged, and no transformation happens in
     * this query. An unknown providerId updates no row.
     */
    @Query(
        """
        UPDATE providers
        SET encryptedApiKey = :encryptedApiKey,
            updatedAt = :updatedAt
        WHERE id = :providerId
        """
    )
    suspend fun updateEncryptedApiKey(
        providerId: String,
        encryptedApiKey: String,
        updatedAt: Long
    )

    /**
     * Sets enabled and updatedAt together in one statement. An unknown providerId updates no row.
     */
    @Query(
        """
        UPDATE providers
        SET enabled = :enabled,
            updatedAt = :updatedAt
        WHERE id = :providerId
        """
    )
    suspend fun setEnabled(
        providerId: String,
        enabled: Boolean,
        updatedAt: Long
    )

    @Query("SELECT COUNT(*) FROM providers")
    suspend fun count(): Int
}
