/*
 * Sits between the source flow and the downstream collector, converting each emitted entity list
 * element by element before passing it on.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.data.local.entity.ChatMessageEntity
import work.siqi.app.domain.model.ChatMessage

internal class MessagesMappingCollector(
    private val collector: FlowCollector<List<ChatMessage>>,
) : FlowCollector<List<ChatMessageEntity>> {
    override suspend fun emit(value: List<ChatMessageEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
