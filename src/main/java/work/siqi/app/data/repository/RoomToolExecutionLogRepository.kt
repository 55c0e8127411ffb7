/*
 * Wraps the tool-execution log DAO for the domain layer: reads come back as a stream of entity
 * lists converted to domain models, while writes and clears run on the IO dispatcher and report
 * failures as an AppResult.Error value instead of throwing.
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
import work.siqi.app.data.local.dao.ToolExecutionLogDao
import work.siqi.app.domain.model.ToolExecutionLog
import work.siqi.app.domain.repository.ToolExecutionLogRepository

@Singleton
class RoomToolExecutionLogRepository @Inject constructor(
    private val toolExecutionLogDao: ToolExecutionLogDao,
    private val dispatchers: DispatcherProvider
) : ToolExecutionLogRepository {
    /**
     * The conversion runs each time the DAO flow emits while it is being collected, not when this
     * method is called, and it keeps the DAO's row order.
     */
    override fun observeLogs(limit: Int): Flow<List<ToolExecutionLog>> {
        return toolExecutionLogDao.observeRecent(limit).map { entities -> entities.map { it.toDomain() } }
    }

    override suspend fun recordLog(log: ToolExecutionLog): AppResult<Unit> {
        return withContext(dispatchers.io) {
            try {
                toolExecutionLogDao.insert(log.toEntity())
                AppResult.Success(Unit)
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(cause))
            }
        }
    }

    /**
     * Works the same way as recordLog, so a failing delete also comes back as a mapped error
     * value.
     */
    override suspend fun clearAll(): AppResult<Unit> {
        return withContext(dispatchers.io) {
            try {
                toolExecutionLogDao.clearAll()
                AppResult.Success(Unit)
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(cause))
            }
        }
    }
}
