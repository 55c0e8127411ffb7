/*
 * Stores installed plugins keyed by id. observeAll streams them sorted by name. upsert
 * replaces a row with the same key, and setEnabled changes only the enabled flag without rewriting
 * the row.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.PluginEntity

@Dao
interface PluginDao {
    @Query("SELECT * FROM plugins ORDER BY name")
    fun observeAll(): Flow<List<PluginEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: PluginEntity)

    /**
     * Updates only the isEnabled column. An unknown pluginId matches no row and changes nothing.
     */
    @Query("UPDATE plugins SET isEnabled = :enabled WHERE id = :pluginId")
    suspend fun setEnabled(pluginId: String, enabled: Boolean)

    @Query("DELETE FROM plugins WHERE id = :pluginId")
    suspend fun deleteById(pluginId: String)

    @Query("SELECT COUNT(*) FROM plugins")
    suspend fun count(): Int
}
