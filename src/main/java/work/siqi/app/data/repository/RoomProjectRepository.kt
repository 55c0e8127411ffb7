package work.siqi.app.data.repository

import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.local.dao.ProjectDao
import work.siqi.app.data.local.dao.SessionDao
import work.siqi.app.domain.model.ProjectSpace
import work.siqi.app.domain.repository.ProjectRepository

@Singleton
class RoomProjectRepository @Inject constructor(
    private val projectDao: ProjectDao,
    private val sessionDao: SessionDao,
    private val dispatchers: DispatcherProvider,
) : ProjectRepository {

    override fun observeProjects(): Flow<List<ProjectSpace>> =
        projectDao.observeAll().map { list -> list.map { it.toDomain() } }

    override fun observeProject(projectId: String): Flow<ProjectSpace?> =
        projectDao.observeById(projectId).map { it?.toDomain() }

    override suspend fun getProject(projectId: String): ProjectSpace? = withContext(dispatchers.io) {
        projectDao.getById(projectId)?.toDomain()
    }

    override suspend fun upsertProject(project: ProjectSpace): AppResult<ProjectSpace> = withContext(dispatchers.io) {
        val trimmedName = project.name.trim()
        // A name that is empty or only whitespace is rejected before any DAO call, so nothing is
        // written.
        if (trimmedName.isEmpty()) {
            return@withContext AppResult.Error(AppError.Unknown("项目名称不能为空"))
        }
        try {
            val now = System.currentTimeMillis()
            // A blank id gets a random UUID, so the upsert becomes an insert. A createdAt of zero
            // or less becomes now, and updatedAt is always reset to now. For example, a name of "
            // Alpha " is stored as "Alpha".
            val normalized = project.copy(
                id = project.id.ifBlank { UUID.randomUUID().toString() },
                name = trimmedName,
                description = project.description.trim(),
                systemPrompt = project.systemPrompt.trim(),
                knowledge = project.knowledge.trim(),
                createdAt = if (project.createdAt > 0) project.createdAt else now,
                updatedAt = now,
            )
            projectDao.upsert(normalized.toEntity())
            AppResult.Success(normalized)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(error))
        }
    }

    /**
     * Both DAO calls share one try. If detaching succeeds but deleting fails, the sessions stay
     * detached and an error is returned.
     */
    override suspend fun deleteProject(projectId: String): AppResult<Unit> = withContext(dispatchers.io) {
        try {
            // Sessions are detached first so they survive the project's deletion.
            sessionDao.detachProject(projectId)
            projectDao.deleteById(projectId)
            AppResult.Success(Unit)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(error))
        }
    }
}
