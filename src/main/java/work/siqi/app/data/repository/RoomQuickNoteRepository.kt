/*
 * Stores quick notes through the DAO, converting rows to domain models when reading and domain
 * models to rows when writing. Reads come as a mapped Flow or a single fetch on the IO dispatcher.
 * Writes run on the IO dispatcher and return AppResult.Error instead of throwing, except that
 * coroutine cancellation is rethrown.
 */
package work.siqi.app.data.repository

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.local.dao.QuickNoteDao
import work.siqi.app.domain.model.QuickNote
import work.siqi.app.domain.repository.QuickNoteRepository

@Singleton
class RoomQuickNoteRepository @Inject constructor(
    private val quickNoteDao: QuickNoteDao,
    private val dispatchers: DispatcherProvider,
) : QuickNoteRepository {
    override fun observeNotes(limit: Int): Flow<List<QuickNote>> {
        // Each list the DAO emits is converted in the collector's context, because no dispatcher
        // is applied here.
        return quickNoteDao.observeRecent(limit).map { notes ->
            notes.map { it.toDomain() }
        }
    }

    override suspend fun getLatestNote(): QuickNote? = withContext(dispatchers.io) {
        // Gives null when the DAO has no row, and any DAO exception reaches the caller unwrapped.
        quickNoteDao.getLatest()?.toDomain()
    }

    override suspend fun saveNote(note: QuickNote): AppResult<Unit> = withContext(dispatchers.io) {
        try {
            quickNoteDao.upsert(note.toEntity())
            AppResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(e))
        }
    }

    override suspend fun deleteNote(noteId: String): AppResult<Unit> = withContext(dispatchers.io) {
        try {
            quickNoteDao.deleteById(noteId)
            AppResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(e))
        }
    }
}
