package work.siqi.app.data.repository

import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.data.local.entity.ChatMessageEntity
import work.siqi.app.domain.model.ChatMessage

internal class LatestMessagesMappingCollector(
    private val collector: FlowCollector<List<ChatMessage>>,
) : FlowCollector<List<ChatMessageEntity>> {
    override suspend fun emit(value: List<ChatMessageEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
