package work.siqi.app.data.repository

import kotlinx.coroutines.flow.FlowCollector

import work.siqi.app.data.local.entity.ModelEntity
import work.siqi.app.domain.model.ModelInfo

/** Maps entity rows to domain models before emitting them downstream. */
internal class ModelInfoMapCollector(
    private val downstream: FlowCollector<List<ModelInfo>>,
) : FlowCollector<List<ModelEntity>> {
    override suspend fun emit(value: List<ModelEntity>) {
        downstream.emit(value.map { it.toDomain() })
    }
}
