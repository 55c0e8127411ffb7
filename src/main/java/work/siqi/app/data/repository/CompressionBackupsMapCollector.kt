/*
 * Receives backup-entity lists for CompressionBackupsMappedFlow and passes the converted domain
 * backups on to the downstream collector.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.FlowCollector

import work.siqi.app.data.local.entity.CompressedBackupEntity
import work.siqi.app.domain.model.CompressedBackup

// Maps each emitted list of backup entities to domain backups, decoding with the repository's Json.
class CompressionBackupsMapCollector(
        val downstream: FlowCollector<List<CompressedBackup>>,
        val repository: RoomChatRepository,
    ) : FlowCollector<List<CompressedBackupEntity>> {
                override suspend fun emit(value: List<CompressedBackupEntity>) {
                    downstream.emit(value.map { it.toDomain(repository.json) })
                }
        }
