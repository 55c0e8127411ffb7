/*
 * Storage contract for task records: a live list, plus upsert of a whole TaskRecord and delete by
 * id.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.TaskRecord

interface TaskRepository {
    fun observeTasks(): Flow<List<TaskRecord>>
    suspend fun upsertTask(task: TaskRecord): AppResult<Unit>
    suspend fun deleteTask(taskId: String): AppResult<Unit>
}
