/*
 * Wraps a flow of message entity lists so collectors receive domain messages; nothing is converted
 * until collect is called.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.data.local.entity.ChatMessageEntity
import work.siqi.app.domain.model.ChatMessage

/** Intermediate [Flow] that maps [ChatMessageEntity] items to [ChatMessage]. */
internal class MessagesMappingFlow(
    private val source: Flow<List<ChatMessageEntity>>,
) : Flow<List<ChatMessage>> {
    override suspend fun collect(collector: FlowCollector<List<ChatMessage>>) {
        // Suspends until the source completes, forwarding each converted list in source order.
        source.collect(MessagesMappingCollector(collector))
    }
}
