/*
 * Exposes a session-entity flow as a domain-session flow, where each collect runs the upstream
 * flow through a new ActiveSessionsMapCollector.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import work.siqi.app.data.local.entity.SessionEntity
import work.siqi.app.domain.model.ChatSession

class ActiveSessionsMappedFlow(
          private val upstream: Flow<List<SessionEntity>>,
    ) : Flow<List<ChatSession>> {
        /**
         * Nothing runs until this is collected, and every call collects the upstream again.
         */
        override suspend fun collect(collector: FlowCollector<List<ChatSession>>) {
          upstream.collect(
      ActiveSessionsMapCollector(collector),
      )
        }
      }
