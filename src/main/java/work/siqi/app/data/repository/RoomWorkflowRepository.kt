package work.siqi.app.data.repository

import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.local.dao.WorkflowDao
import work.siqi.app.domain.model.WorkflowDefinition
import work.siqi.app.domain.repository.WorkflowRepository

@Singleton
class RoomWorkflowRepository @Inject constructor(
    private val workflowDao: WorkflowDao,
    private val dispatchers: DispatcherProvider,
) : WorkflowRepository {

    /**
     * No dispatcher switch happens here, and each emitted list is converted element by element, so
     * an empty list maps to an empty list.
     */
    override fun observeWorkflows(): Flow<List<WorkflowDefinition>> =
        workflowDao.observeAll().map { list -> list.map { it.toDomain() } }

    override suspend fun upsertWorkflow(workflow: WorkflowDefinition): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                workflowDao.upsert(workflow.toEntity())
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                // The catch is placed before the general Throwable catch because on the JVM
                // kotlinx coroutines cancel with this same class, so cancellation is never turned
                // into an Error result.
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun setWorkflowEnabled(workflowId: String, enabled: Boolean): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                // The third argument is the current wall-clock time in milliseconds, read when the
                // call runs on the IO dispatcher.
                workflowDao.setEnabled(workflowId, enabled, System.currentTimeMillis())
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun updateLastRun(workflowId: String, lastRunAt: Long): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                workflowDao.updateLastRun(workflowId, lastRunAt)
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    override suspend fun getWorkflow(workflowId: String): WorkflowDefinition? =
        withContext(dispatchers.io) {
            // Returns null when the DAO finds no row for the id; unlike the writes, there is no
            // try block, so DAO exceptions propagate.
            workflowDao.getById(workflowId)?.toDomain()
        }

    override suspend fun deleteWorkflow(workflowId: String): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                workflowDao.deleteById(workflowId)
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * A failing count throws to the caller rather than returning an AppResult.
     */
    override suspend fun workflowCount(): Int =
        withContext(dispatchers.io) { workflowDao.count() }
}
