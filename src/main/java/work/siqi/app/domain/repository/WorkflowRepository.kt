/*
 * Declares storage access for workflow definitions: observers get the whole list as a Flow, while
 * suspend calls read, write, enable, stamp or delete one workflow by id.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow

import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.WorkflowDefinition

interface WorkflowRepository {
    fun observeWorkflows(): Flow<List<WorkflowDefinition>>

    /**
     * The default returns null, so an implementation that does not override this reports every id
     * as absent.
     */
    suspend fun getWorkflow(workflowId: String): WorkflowDefinition? = null

    suspend fun upsertWorkflow(workflow: WorkflowDefinition): AppResult<Unit>

    suspend fun setWorkflowEnabled(
        workflowId: String,
        enabled: Boolean,
    ): AppResult<Unit>

    suspend fun updateLastRun(
        workflowId: String,
        lastRunAt: Long,
    ): AppResult<Unit> = AppResult.Success(Unit)

    suspend fun deleteWorkflow(workflowId: String): AppResult<Unit> = AppResult.Success(Unit)

    /**
     * The default 0 ignores any stored workflows.
     */
    suspend fun workflowCount(): Int = 0
}
