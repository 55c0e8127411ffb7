/*
 * Wraps a flow of session entity lists so collectors get domain sessions, converting each list
 * only as the source emits it.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.data.local.entity.SessionEntity
import work.siqi.app.domain.model.ChatSession

/** Intermediate [Flow] that maps [SessionEntity] items to [ChatSession]. */
internal class SessionsByProjectMappingFlow(
    private val source: Flow<List<SessionEntity>>,
) : Flow<List<ChatSession>> {
    override suspend fun collect(collector: FlowCollector<List<ChatSession>>) {
        // Errors and cancellation raised by the source pass straight through to the caller.
        source.collect(SessionsByProjectMappingCollector(collector))
    }
}
