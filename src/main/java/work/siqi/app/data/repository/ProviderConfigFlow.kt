/*
 * A cold flow that turns a provider-row stream into a ProviderConfig stream. Each collect
 * subscribes upstream with a fresh ProviderConfigMapCollector bound to the caller's collector and
 * this repository.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import work.siqi.app.data.local.entity.ProviderEntity
import work.siqi.app.domain.model.ProviderConfig

/** Maps provider entity lists to domain lists during collection. */
internal class ProviderConfigFlow(
    private val upstream: Flow<List<ProviderEntity>>,
    private val repository: RoomProviderRepository,
) : Flow<List<ProviderConfig>> {
    override suspend fun collect(collector: FlowCollector<List<ProviderConfig>>) {
        upstream.collect(ProviderConfigMapCollector(collector, repository))
    }
}
