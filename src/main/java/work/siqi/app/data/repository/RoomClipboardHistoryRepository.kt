/*
 * Stores and reads clipboard history through a Room DAO and maps entities to domain items. Reads
 * return a Flow that lists everything or searches, depending on the query. Writes run on the IO
 * dispatcher and turn failures into AppResult errors instead of throwing, except coroutine
 * cancellation, which is rethrown. Recording merges entries with exactly the same content and then
 * trims the table to a fixed bound.
 */
package work.siqi.app.data.repository

import java.util.UUID
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.local.dao.ClipboardHistoryDao
import work.siqi.app.data.local.entity.ClipboardHistoryEntity
import work.siqi.app.domain.model.ClipboardHistoryItem
import work.siqi.app.domain.repository.ClipboardHistoryRepository

@Singleton
class RoomClipboardHistoryRepository @Inject constructor(
    private val dao: ClipboardHistoryDao,
    private val dispatchers: DispatcherProvider
) : ClipboardHistoryRepository {

    override fun observeHistory(query: String): Flow<List<ClipboardHistoryItem>> {
        val trimmed = query.trim()
        // A query of only whitespace, such as "  ", trims to empty and lists all history instead
        // of searching.
        val source = if (trimmed.isEmpty()) dao.observeAll() else dao.search(trimmed)
        return source.map { entities -> entities.map { it.toDomain() } }
    }

    override suspend fun recordClip(content: String, source: String, timestamp: Long): AppResult<ClipboardHistoryItem?> =
        withContext(dispatchers.io) {
            // Wrap entire method body to catch failures from findByContent, upsert, trimToLimit too
            try {
                // Blank content is skipped but still reported as success with a null item, so
                // callers must read null as "nothing recorded" rather than as a failure.
                if (content.isBlank()) {
                    return@withContext AppResult.Success(null)
                }

                val existing = dao.findByContent(content)
                // Reusing the found entity keeps its id and createdAt, so copying the same text
                // again refreshes updatedAt and source instead of adding a second row.
                val historyItem = if (existing != null) {
                    // Update: refresh updatedAt, update source to latest
                    existing.copy(source = source, updatedAt = timestamp)
                } else {
                    ClipboardHistoryEntity(
                        id = "clip-${UUID.randomUUID()}",
                        content = content,
                        source = source,
                        createdAt = timestamp,
                        updatedAt = timestamp
                    )
                }

                dao.upsert(historyItem)
                // Trim to keep bounded
                dao.trimToLimit(200)
                AppResult.Success(historyItem.toDomain())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun deleteRecord(id: String): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                dao.deleteById(id)
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun clearAll(): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                dao.clearAll()
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * Unlike the other methods, DAO failures here are thrown to the caller rather than wrapped in
     * AppResult.
     */
    override suspend fun getCount(): Int =
        withContext(dispatchers.io) {
            dao.count()
        }
}
