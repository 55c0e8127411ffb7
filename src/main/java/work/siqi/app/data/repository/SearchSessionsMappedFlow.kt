/*
 * Turns a flow of session entity lists into a flow of chat session lists, mapping each list only
 * when a collector runs.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.data.local.entity.SessionEntity

class SearchSessionsMappedFlow(private val upstream: Flow<List<SessionEntity>>) : Flow<List<ChatSession>> {
    override suspend fun collect(collector: FlowCollector<List<ChatSession>>) {
        // Every collect call starts a fresh upstream collection through a mapping collector.
        upstream.collect(SearchSessionsMappingCollector(collector))
    }
}
