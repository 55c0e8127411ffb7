/*
 * Storage contract for quick notes: whole-note saves, delete by id, a live list capped at 100 by
 * default, and a nullable read of the latest note.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.QuickNote

interface QuickNoteRepository {
    suspend fun saveNote(note: QuickNote): AppResult<Unit>

    fun observeNotes(limit: Int = 100): Flow<List<QuickNote>>

    suspend fun getLatestNote(): QuickNote?

    suspend fun deleteNote(noteId: String): AppResult<Unit>
}
