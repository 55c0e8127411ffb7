/*
 * Maps each emitted list of session entities to chat sessions in the same order and forwards one
 * output list per input list.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.FlowCollector
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.data.local.entity.SessionEntity

class SearchSessionsMappingCollector(private val collector: FlowCollector<List<ChatSession>>) : FlowCollector<List<SessionEntity>> {
    override suspend fun emit(value: List<SessionEntity>) {
        // The list is sized to the input up front, and an empty input still emits an empty list.
        val list = ArrayList<ChatSession>(value.size)
        for (entity in value) {
            list.add(
                    entity.toDomain()
            )
        }
        // Suspends until the downstream collector has handled the list.
        collector.emit(list)
    }
}
