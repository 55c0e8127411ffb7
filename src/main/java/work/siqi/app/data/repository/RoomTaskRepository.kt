/*
 * Bridges task persistence to the domain layer. observeTasks turns every DAO emission into a list
 * of domain TaskRecords. The upsert and delete calls switch to the IO dispatcher and turn their
 * outcomes into AppResult values, so callers see no raw exception other than cancellation.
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
import work.siqi.app.data.local.dao.TaskRecordDao
import work.siqi.app.data.local.entity.TaskRecordEntity
import work.siqi.app.domain.model.TaskRecord
import work.siqi.app.domain.repository.TaskRepository

@Singleton
class RoomTaskRepository @Inject constructor(
    private val taskRecordDao: TaskRecordDao,
    private val dispatchers: DispatcherProvider,
) : TaskRepository {
    override fun observeTasks(): Flow<List<TaskRecord>> = 
        taskRecordDao.observeAll().map { list -> list.map(TaskRecordEntity::toDomain) }

    /**
     * The domain task is converted to an entity before the DAO upsert, and a storage failure comes
     * back as an AppResult.Error holding whatever ErrorMapper produces.
     */
    override suspend fun upsertTask(task: TaskRecord): AppResult<Unit> = withContext(dispatchers.io) {
        runCatching { taskRecordDao.upsert(task.toEntity()) }.fold(
            onSuccess = { AppResult.Success(Unit) },
            onFailure = { throwable ->
                // Cancellation propagates; other failures are mapped to an error result
                if (throwable is CancellationException) throw throwable
                AppResult.Error(ErrorMapper.mapThrowable(throwable))
            },
        )
    }

    override suspend fun deleteTask(taskId: String): AppResult<Unit> = withContext(dispatchers.io) {
        // runCatching catches CancellationException as well, so it must be rethrown here to keep
        // cancellation of the calling coroutine from being reported as an ordinary Error.
        runCatching { taskRecordDao.deleteById(taskId) }.fold(
            onSuccess = { AppResult.Success(Unit) },
            onFailure = { throwable ->
                if (throwable is CancellationException) throw throwable
                AppResult.Error(ErrorMapper.mapThrowable(throwable))
            },
        )
    }
}
