/*
 * Stores models under their providers, plus a flag that marks the default model. Lists sort by
 * provider and then by name. Lookups go by row id or by provider together with model id.
 * setDefaultModel runs clearDefault and then markDefault in one transaction, so only the chosen
 * row keeps the flag.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.ModelEntity

@Dao
interface ModelDao {
    @Query("SELECT * FROM models ORDER BY providerId, displayName")
    fun observeAll(): Flow<List<ModelEntity>>

    @Query("SELECT * FROM models WHERE providerId = :providerId ORDER BY displayName")
    suspend fun getByProvider(providerId: String): List<ModelEntity>

    @Query("SELECT * FROM models WHERE providerId = :providerId ORDER BY displayName")
    fun observeByProvider(providerId: String): Flow<List<ModelEntity>>

    /**
     * Filters on both columns, so a modelId that appears under two providers resolves to the row
     * of the given provider. LIMIT 1 returns at most one row.
     */
    @Query(
        """
        SELECT * FROM models
        WHERE providerId = :providerId AND modelId = :modelId
        LIMIT 1
        """
    )
    suspend fun getByProviderAndModelId(providerId: String, modelId: String): ModelEntity?

    @Query("SELECT * FROM models WHERE id = :id")
    suspend fun getById(id: String): ModelEntity?

    @Query("SELECT * FROM models WHERE isDefault = 1 LIMIT 1")
    suspend fun getDefault(): ModelEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ModelEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<ModelEntity>)

    @Query("DELETE FROM models WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Removes every model row under providerId in one statement. The provider row itself is left
     * in place.
     */
    @Query("DELETE FROM models WHERE providerId = :providerId")
    suspend fun deleteByProvider(providerId: String)

    /**
     * Clears the flag on every flagged row, not just one, so it also resets a state where several
     * rows were flagged.
     */
    @Query("UPDATE models SET isDefault = 0 WHERE isDefault = 1")
    suspend fun clearDefault()

    @Query("UPDATE models SET isDefault = 1 WHERE id = :id")
    suspend fun markDefault(id: String)

    @Query("SELECT COUNT(*) FROM models")
    suspend fun count(): Int

    /**
     * Clears and then marks, atomically. If id matches no row, the transaction ends with no
     * default, and getDefault then returns null.
     */
    @Transaction
    suspend fun setDefaultModel(id: String) {
        clearDefault()
        markDefault(id)
    }
}
