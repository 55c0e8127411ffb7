/*
 * Keeps a history of HTTP requests through the DAO and hands it out as domain items. Reads turn
 * DAO records into domain models, and writes run on the IO dispatcher. The writing methods return
 * AppResult and turn failures into AppResult.Error. Cancellation is always rethrown so coroutines
 * still stop.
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
import work.siqi.app.data.local.dao.HttpRequestHistoryDao
import work.siqi.app.domain.model.HttpRequestHistoryItem
import work.siqi.app.domain.repository.HttpHistoryRepository

@Singleton
class RoomHttpHistoryRepository @Inject constructor(
    private val dao: HttpRequestHistoryDao,
    private val dispatchers: DispatcherProvider
) : HttpHistoryRepository {

    override fun observeHistory(query: String, limit: Int): Flow<List<HttpRequestHistoryItem>> {
        val normalizedQuery = query.trim()
        // Whitespace is trimmed first, so a query of "  " lists recent records and " get "
        // searches for "get", both limited to the given count.
        val source = if (normalizedQuery.isEmpty()) {
            dao.observeRecent(limit)
        } else {
            dao.search(normalizedQuery, limit)
        }
        // Each DAO emission is mapped again in full, so observers get a fresh domain list on every
        // change.
        return source.map { records -> records.map { it.toDomain() } }
    }

    override suspend fun saveRecord(item: HttpRequestHistoryItem): AppResult<HttpRequestHistoryItem> {
        return withContext(dispatchers.io) {
            try {
                // Blank ids get a generated one; the stored body preview is capped.
                val safeItem = item.copy(
                    id = item.id.ifBlank { "http-${UUID.randomUUID()}" },
                    responseBodyPreview = item.responseBodyPreview.take(16_000)
                )
                val entity = safeItem.toEntity()
                dao.insert(entity)
                // The trim runs after the insert, so the new row counts toward the 200-record cap.
                dao.trimToLimit(limit = 200)
                // It returns the stored form, so the caller sees the generated id and the
                // shortened preview, not the input item.
                AppResult.Success(entity.toDomain())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }
    }

    /**
     * Unlike the AppResult methods, this has no catch, so a DAO failure reaches the caller as an
     * exception.
     */
    override suspend fun getRecord(id: String): HttpRequestHistoryItem? {
        return withContext(dispatchers.io) {
            dao.getById(id)?.toDomain()
        }
    }

    override suspend fun deleteRecord(id: String): AppResult<Unit> {
        return withContext(dispatchers.io) {
            try {
                dao.deleteById(id)
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }
    }

    override suspend fun clearAll(): AppResult<Unit> {
        return withContext(dispatchers.io) {
            try {
                dao.clearAll()
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }
    }

    override suspend fun getCount(): Int {
        return withContext(dispatchers.io) {
            dao.count()
        }
    }
}
