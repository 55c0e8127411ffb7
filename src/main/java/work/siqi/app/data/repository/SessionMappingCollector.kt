package work.siqi.app.data.repository

import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.data.local.entity.SessionEntity
import work.siqi.app.domain.model.ChatSession

internal class SessionMappingCollector(
    private val collector: FlowCollector<ChatSession?>,
) : FlowCollector<SessionEntity?> {
    override suspend fun emit(value: SessionEntity?) {
        collector.emit(value?.toDomain())
    }
}
