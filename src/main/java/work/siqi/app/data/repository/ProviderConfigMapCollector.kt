/*
 * Forwards each list of provider rows as domain configs, keeping order. Every entity is converted
 * with toSafeDomain inside the repository's run scope, so the repository is the receiver while
 * converting.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.FlowCollector

import work.siqi.app.data.local.entity.ProviderEntity
import work.siqi.app.domain.model.ProviderConfig

/** Maps provider rows to domain configs through the repository's toSafeDomain. */
internal class ProviderConfigMapCollector(
    private val downstream: FlowCollector<List<ProviderConfig>>,
    private val repository: RoomProviderRepository,
) : FlowCollector<List<ProviderEntity>> {
    override suspend fun emit(value: List<ProviderEntity>) {
        downstream.emit(
            value.map { entity -> repository.run { entity.toSafeDomain() } },
        )
    }
}
