/*
 * Acts as the receiver that ActiveSessionsMappedFlow attaches for each collection, converting
 * every session-list emission before it reaches the real collector.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.FlowCollector

import work.siqi.app.data.local.entity.SessionEntity
import work.siqi.app.domain.model.ChatSession

// Maps each emitted list of session entities to domain sessions before passing it on.
class ActiveSessionsMapCollector(
        val downstream: FlowCollector<List<ChatSession>>,
    ) : FlowCollector<List<SessionEntity>> {
                /**
                 * Each emission is mapped as a whole list, so an empty list is passed on as an
                 * empty list.
                 */
                override suspend fun emit(value: List<SessionEntity>) {
                    downstream.emit(value.map { it.toDomain() })
                }
        }
