/*
 * Stores calculator history through the Room DAO and exposes it as domain items. Reads arrive as a
 * Flow mapped from entities. Each write switches to the IO dispatcher and turns any failure into
 * AppResult.Error via ErrorMapper. Cancellation is rethrown instead, so it still reaches the
 * calling coroutine.
 */
package work.siqi.app.data.repository

import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.local.dao.CalculatorHistoryDao
import work.siqi.app.data.local.entity.CalculatorHistoryEntity
import work.siqi.app.domain.model.CalculatorHistoryItem
import work.siqi.app.domain.repository.CalculatorHistoryRepository

/** Room-backed calculator history. */
@Singleton
class RoomCalculatorHistoryRepository @Inject constructor(
    private val dao: CalculatorHistoryDao,
    private val dispatchers: DispatcherProvider,
) : CalculatorHistoryRepository {

    /**
     * The flow emits again each time the DAO flow does, and maps every list entity by entity, so
     * an empty list stays empty.
     */
    override fun observeHistory(limit: Int): Flow<List<CalculatorHistoryItem>> =
        dao.observeRecent(limit).map { list -> list.map { it.toDomain() } }

    override suspend fun addRecord(
        expression: String,
        result: String,
        timestamp: Long,
    ): AppResult<CalculatorHistoryItem> =
        withContext(dispatchers.io) {
            try {
                // Inputs are trimmed before storage, so " 2+2 " is saved as "2+2". The id is a
                // fresh UUID with a calc- prefix, so repeated identical calculations become
                // separate rows.
                val entity = CalculatorHistoryEntity(
                    id = "calc-${UUID.randomUUID()}",
                    expression = expression.trim(),
                    result = result.trim(),
                    createdAt = timestamp,
                )
                dao.insert(entity)
                // This runs after the insert, so the new row is part of what gets trimmed. If it
                // throws, Error is returned although the row is already inserted.
                dao.trimToLimit(100)
                // The returned item is built from the in-memory entity and not read back from the
                // database.
                AppResult.Success(entity.toDomain())
            } catch (e: CancellationException) {
                // This catch must come before the Throwable catch, or cancellation would be
                // swallowed and reported as an Error.
                throw e
            } catch (t: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(t))
            }
        }

    override suspend fun deleteRecord(id: String): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                dao.deleteById(id)
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(t))
            }
        }

    override suspend fun clearAll(): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                dao.clearAll()
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(t))
            }
        }
}
