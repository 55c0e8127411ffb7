/*
 * Wraps an entity-list flow. Collecting it collects the upstream through a new
 * ModelInfoMapCollector, so nothing runs until collect and each upstream emission yields exactly
 * one mapped list.
 */
package work.siqi.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import work.siqi.app.data.local.entity.ModelEntity
import work.siqi.app.domain.model.ModelInfo

/** Maps entity lists to domain lists during collection. */
internal class ModelInfoFlow(
    private val upstream: Flow<List<ModelEntity>>,
) : Flow<List<ModelInfo>> {
    override suspend fun collect(collector: FlowCollector<List<ModelInfo>>) {
        upstream.collect(ModelInfoMapCollector(collector))
    }
}
