/*
 * Stores quick notes, most recently updated first. observeRecent streams up to :limit notes.
 * getLatest returns the single newest note, or null when the table is empty, and upsert writes or
 * replaces a note.
 */
package work.siqi.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import work.siqi.app.data.local.entity.QuickNoteEntity

@Dao
interface QuickNoteDao {
    @Query("SELECT * FROM quick_notes ORDER BY updatedAt DESC LIMIT :limit")
    fun observeRecent(limit: Int = 100): Flow<List<QuickNoteEntity>>

    @Query("SELECT * FROM quick_notes ORDER BY updatedAt DESC LIMIT 1")
    suspend fun getLatest(): QuickNoteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: QuickNoteEntity)

    @Query("DELETE FROM quick_notes WHERE id = :id")
    suspend fun deleteById(id: String)
}
