/*
 * Turns a flow of message entity lists into domain message lists, converting each list lazily only
 * when the source emits it.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.data.local.entity.ChatMessageEntity
import work.siqi.app.domain.model.ChatMessage

/** Intermediate [Flow] that maps [ChatMessageEntity] items to [ChatMessage]. */
internal class LatestMessagesMappingFlow(
    private val source: Flow<List<ChatMessageEntity>>,
) : Flow<List<ChatMessage>> {
    override suspend fun collect(collector: FlowCollector<List<ChatMessage>>) {
        // Each collect builds a fresh wrapper, so separate collections share no state.
        source.collect(LatestMessagesMappingCollector(collector))
    }
}
