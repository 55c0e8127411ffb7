/*
 * Maps a flow of session entity lists to domain session lists by wrapping the downstream
 * collector, with one conversion pass per emitted list.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.data.local.entity.SessionEntity
import work.siqi.app.domain.model.ChatSession

/** Intermediate [Flow] that maps [SessionEntity] items to [ChatSession]. */
internal class SessionsMappingFlow(
    private val source: Flow<List<SessionEntity>>,
) : Flow<List<ChatSession>> {
    override suspend fun collect(collector: FlowCollector<List<ChatSession>>) {
        source.collect(SessionsMappingCollector(collector))
    }
}
