/*
 * Exposes audit log storage to the domain layer. Reads arrive as a Flow of domain models converted
 * from DAO entities. Writes and the clear operation run on the IO dispatcher and report their
 * outcome as an AppResult instead of throwing.
 */
package work.siqi.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.local.dao.RootAuditLogDao
import work.siqi.app.data.local.entity.RootAuditLogEntity
import work.siqi.app.domain.model.RootAuditLog
import work.siqi.app.domain.repository.RootAuditRepository

@Singleton
class RoomRootAuditRepository @Inject constructor(
    private val rootAuditLogDao: RootAuditLogDao,
    private val dispatchers: DispatcherProvider,
) : RootAuditRepository {
    /**
     * Each list the DAO emits is converted one element at a time, so an empty list maps to an
     * empty list, and the limit is passed to the DAO unchanged.
     */
    override fun observeLogs(limit: Int): Flow<List<RootAuditLog>> = 
        rootAuditLogDao.observeRecent(limit).map { list -> list.map(RootAuditLogEntity::toDomain) }

    override suspend fun recordLog(log: RootAuditLog): AppResult<Unit> = withContext(dispatchers.io) {
        // runCatching also catches CancellationException, so without the rethrow below a cancelled
        // caller would receive an Error result instead of stopping.
        runCatching { rootAuditLogDao.insert(log.toEntity()) }.fold(
            onSuccess = { AppResult.Success(Unit) },
            onFailure = { throwable ->
                // Cancellation propagates; other failures are mapped to an error result
                if (throwable is CancellationException) throw throwable
                AppResult.Error(ErrorMapper.mapThrowable(throwable))
            },
        )
    }

    override suspend fun clearAll(): AppResult<Unit> = withContext(dispatchers.io) {
        runCatching { rootAuditLogDao.clearAll() }.fold(
            onSuccess = { AppResult.Success(Unit) },
            onFailure = { throwable ->
                if (throwable is CancellationException) throw throwable
                AppResult.Error(ErrorMapper.mapThrowable(throwable))
            },
        )
    }
}
