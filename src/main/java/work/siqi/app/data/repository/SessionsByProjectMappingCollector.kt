package work.siqi.app.data.repository

import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.data.local.entity.SessionEntity
import work.siqi.app.domain.model.ChatSession

internal class SessionsByProjectMappingCollector(
    private val collector: FlowCollector<List<ChatSession>>,
) : FlowCollector<List<SessionEntity>> {
    override suspend fun emit(value: List<SessionEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
