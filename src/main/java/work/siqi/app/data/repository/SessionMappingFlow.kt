/*
 * Exposes a flow of a single nullable session entity as a nullable domain session flow, converting
 * each emission once collect starts.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.data.local.entity.SessionEntity
import work.siqi.app.domain.model.ChatSession

/** Intermediate [Flow] that maps [SessionEntity] to [ChatSession]. */
internal class SessionMappingFlow(
    private val source: Flow<SessionEntity?>,
) : Flow<ChatSession?> {
    override suspend fun collect(collector: FlowCollector<ChatSession?>) {
        source.collect(SessionMappingCollector(collector))
    }
}
