/*
 * Saves a custom model for a provider as an upsert. It first trims and validates the ID, then
 * keeps the existing row's id and default flag when that provider already has the model, and
 * returns the stored model or a mapped error.
 */
package work.siqi.app.data.repository

import java.util.concurrent.CancellationException

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.local.entity.ModelEntity
import work.siqi.app.domain.model.ModelInfo

internal suspend fun RoomProviderRepository.saveCustomModel(
    modelId: String,
    providerId: String,
    displayName: String,
    contextWindow: Int,
    supportsStreaming: Boolean,
): AppResult<ModelInfo> {
    val trimmedId = modelId.trim()
    if (trimmedId.isEmpty()) {
        return AppResult.Error(AppError.Unknown("模型 ID 不能为空"))
    }
    return try {
        // The lookup uses the trimmed ID, so padded input matches the same row and does not create
        // a duplicate.
        val existing = modelDao.getByProviderAndModelId(providerId, trimmedId)
        // A blank display name falls back to the ID, and the context window is clamped, so 500 is
        // stored as 1024.
        val entity = ModelEntity(
            id = existing?.id ?: RoomProviderRepository.modelDbId(providerId, trimmedId),
            providerId = providerId,
            modelId = trimmedId,
            displayName = displayName.trim().ifEmpty { trimmedId },
            contextWindow = contextWindow.coerceIn(1024, 4_000_000),
            supportsStreaming = supportsStreaming,
            isDefault = existing?.isDefault ?: false,
        )
        modelDao.upsert(entity)
        AppResult.Success(entity.toDomain())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        AppResult.Error(ErrorMapper.mapThrowable(error))
    }
}
