/*
 * Validates a provider's settings and saves them to Room, then returns a domain result. Input
 * checks return errors before any storage is touched. A row found by the given id supplies the API
 * key, order and creation time when the request leaves them unset. After the upsert, a provider
 * that had no row gets one seeded model if it has none.
 */
package work.siqi.app.data.repository

import java.util.UUID
import java.util.concurrent.CancellationException
import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.ErrorMapper
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType
import work.siqi.app.data.local.entity.ProviderEntity

/**
 * Maps keystore/Room failures through [ErrorMapper]; cancellation is rethrown, not
 * turned into an error result.
 */
internal suspend fun RoomProviderRepository.saveProviderBody(
    type: ProviderType,
    baseUrl: String,
    name: String,
    id: String?,
    clearApiKey: Boolean,
    newPlainApiKey: String?,
    sortOrder: Int?,
    enabled: Boolean,
): AppResult<ProviderConfig> {
    ProviderUrlValidator.validate(type, baseUrl)?.let {
        return AppResult.Error(AppError.Unknown(it))
    }
    val trimmedName = name.trim()
    if (trimmedName.isEmpty()) {
        return AppResult.Error(AppError.Unknown("请填写供应商名称"))
    }
    try {
        val now = System.currentTimeMillis()
        val existing = id?.let { providerDao.getById(it) }
        // The stored row's id wins; a null or blank id is replaced by a random UUID.
        val entityId = existing?.id ?: id?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
        // Precedence: the mock type and an explicit clear both store an empty key, a non-blank new
        // key is trimmed and encrypted, and otherwise the stored ciphertext is kept.
        val encrypted = when {
            type == ProviderType.LOCAL_MOCK -> ""
            clearApiKey -> ""
            !newPlainApiKey.isNullOrBlank() -> keystoreHelper.encrypt(newPlainApiKey.trim())
            else -> existing?.encryptedApiKey ?: ""
        }
        // Example: a new provider with no sortOrder saved while three rows exist gets order 4.
        val order = sortOrder ?: existing?.sortOrder ?: (providerDao.count() + 1)
        val entity = ProviderEntity(
            id = entityId,
            name = trimmedName,
            type = type.name,
            baseUrl = ProviderUrlValidator.normalize(type, baseUrl),
            encryptedApiKey = encrypted,
            enabled = enabled,
            sortOrder = order,
            createdAt = existing?.createdAt ?: now,
            updatedAt = now,
        )
        providerDao.upsert(entity)
        // Runs only when no row existed before this save, including when an id was given but not
        // found.
        if (existing == null && modelDao.getByProvider(entityId).isEmpty()) {
            modelDao.upsert(defaultSeedModelFor(entityId, type))
        }
        return AppResult.Success(entity.toSafeDomain())
    } catch (ce: CancellationException) {
        throw ce
    } catch (t: Throwable) {
        return AppResult.Error(ErrorMapper.mapThrowable(t))
    }
}
