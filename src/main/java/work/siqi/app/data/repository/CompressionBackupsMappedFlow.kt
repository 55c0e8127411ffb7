/*
 * Wraps a backup-entity flow as a domain-backup flow, where each collect runs the upstream through
 * a new CompressionBackupsMapCollector that carries the repository for decoding.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import work.siqi.app.data.local.entity.CompressedBackupEntity
import work.siqi.app.domain.model.CompressedBackup

class CompressionBackupsMappedFlow(
          private val upstream: Flow<List<CompressedBackupEntity>>,
          private val repository: RoomChatRepository,
    ) : Flow<List<CompressedBackup>> {
        /**
         * Mapping happens only while a collector is active, and each call collects the upstream
         * again.
         */
        override suspend fun collect(collector: FlowCollector<List<CompressedBackup>>) {
          upstream.collect(
      CompressionBackupsMapCollector(collector, repository),
      )
        }
      }
