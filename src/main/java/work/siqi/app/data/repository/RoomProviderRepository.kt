/*
 * Persists provider settings and their model lists in Room, and turns entity rows into domain
 * objects for the rest of the app. Read methods expose Flows or single lookups, and every provider
 * is passed through toSafeDomain on the way out so only a masked key label leaves the class. Write
 * methods run on the IO dispatcher and wrap failures into AppResult.Error, but rethrow
 * cancellation. Models are keyed by modelDbId, which joins provider id and model id, so the same
 * model name can exist under several providers. ensurePresetProviders seeds the tables once, and
 * getDefaultModel and selectLocalMockAsDefault call it before they read.
 */
package work.siqi.app.data.repository

import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.core.security.KeystoreHelper
import work.siqi.app.data.local.dao.ModelDao
import work.siqi.app.data.local.dao.ProviderDao
import work.siqi.app.data.local.entity.ModelEntity
import work.siqi.app.data.local.entity.ProviderEntity
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType
import work.siqi.app.domain.model.ProviderWithModels
import work.siqi.app.domain.repository.ProviderRepository

/**
 * Provider 仓库 Room 实现。
 *
 * 设计要点：
 * 1. 数据库中的 API Key 以 [KeystoreHelper] 加密后的形式保存，对外暴露的 [ProviderConfig] 只携带掩码后的 Key。
 * 2. [getDecryptedApiKey] 返回解密后的明文 Key。
 * 3. Key 轮换先由 [KeystoreHelper.rotateKey] 重新加密，写回数据库后再调用 [KeystoreHelper.finalizeRotation]。
 */
@Singleton
class RoomProviderRepository @Inject constructor(
    internal val providerDao: ProviderDao,
    internal val modelDao: ModelDao,
    internal val keystoreHelper: KeystoreHelper,
    private val dispatchers: DispatcherProvider
) : ProviderRepository {

    /**
     * Serializes seeding within this singleton, so two concurrent callers cannot both see an empty
     * table and insert the preset rows twice.
     */
    private val seedMutex = Mutex()

    /**
     * Seeds five preset providers and their models only when the provider table is empty, so after
     * a user deletes a preset it is not recreated here. withLock is inline, so the early return
     * still releases the mutex.
     */
    override suspend fun ensurePresetProviders(): Unit = withContext(dispatchers.io) {
        seedMutex.withLock {
            // 已有 Provider 时不再写入预置数据
            if (providerDao.count() > 0) return@withContext
            val now = System.currentTimeMillis()
            // All preset providers start with an empty encryptedApiKey, which toSafeDomain shows
            // as the not-configured label. Their sortOrder values 1 to 5 fix the display order.
            providerDao.upsertAll(
                listOf(
                    ProviderEntity(
                        id = PRESET_OPENAI_ID,
                        name = "OpenAI 兼容",
                        type = ProviderType.OPENAI_COMPATIBLE.name,
                        baseUrl = ProviderType.OPENAI_COMPATIBLE.defaultBaseUrl,
                        encryptedApiKey = "",
                        enabled = true,
                        sortOrder = 1,
                        createdAt = now,
                        updatedAt = now
                    ),
                    ProviderEntity(
                        id = PRESET_DEEPSEEK_ID,
                        name = "DeepSeek",
                        type = ProviderType.DEEPSEEK.name,
                        baseUrl = ProviderType.DEEPSEEK.defaultBaseUrl,
                        encryptedApiKey = "",
                        enabled = true,
                        sortOrder = 2,
                        createdAt = now,
                        updatedAt = now
                    ),
                    ProviderEntity(
                        id = PRESET_ANTHROPIC_ID,
                        name = "Anthropic",
                        type = ProviderType.ANTHROPIC.name,
                        baseUrl = ProviderType.ANTHROPIC.defaultBaseUrl,
                        encryptedApiKey = "",
                        enabled = true,
                        sortOrder = 3,
                        createdAt = now,
                        updatedAt = now
                    ),
                    ProviderEntity(
                        id = PRESET_GEMINI_ID,
                        name = "Google Gemini",
                        type = ProviderType.GOOGLE_GEMINI.name,
                        baseUrl = ProviderType.GOOGLE_GEMINI.defaultBaseUrl,
                        encryptedApiKey = "",
                        enabled = true,
                        sortOrder = 4,
                        createdAt = now,
                        updatedAt = now
                    ),
                    ProviderEntity(
                        id = PRESET_LOCAL_MOCK_ID,
                        name = "本地模拟（演示）",
                        type = ProviderType.LOCAL_MOCK.name,
                        baseUrl = ProviderType.LOCAL_MOCK.defaultBaseUrl,
                        encryptedApiKey = "",
                        enabled = true,
                        sortOrder = 5,
                        createdAt = now,
                        updatedAt = now
                    )
                )
            )
            // The positional arguments are id, providerId, modelId, displayName, contextWindow,
            // supportsStreaming and isDefault. Only the local mock row has isDefault set to true,
            // so right after seeding getDefault resolves to it.
            modelDao.upsertAll(
                listOf(
                    ModelEntity(modelDbId(PRESET_OPENAI_ID, "gpt-4o-mini"), PRESET_OPENAI_ID, "gpt-4o-mini", "GPT-4o mini", 128000, true, false),
                    ModelEntity(modelDbId(PRESET_OPENAI_ID, "gpt-4o"), PRESET_OPENAI_ID, "gpt-4o", "GPT-4o", 128000, true, false),
                    ModelEntity(modelDbId(PRESET_DEEPSEEK_ID, "deepseek-chat"), PRESET_DEEPSEEK_ID, "deepseek-chat", "DeepSeek Chat", 64000, true, false),
                    ModelEntity(modelDbId(PRESET_DEEPSEEK_ID, "deepseek-reasoner"), PRESET_DEEPSEEK_ID, "deepseek-reasoner", "DeepSeek Reasoner", 64000, true, false),
                    ModelEntity(modelDbId(PRESET_ANTHROPIC_ID, "claude-3-5-sonnet-20241022"), PRESET_ANTHROPIC_ID, "claude-3-5-sonnet-20241022", "Claude 3.5 Sonnet", 200000, true, false),
                    ModelEntity(modelDbId(PRESET_ANTHROPIC_ID, "claude-3-5-haiku-20241022"), PRESET_ANTHROPIC_ID, "claude-3-5-haiku-20241022", "Claude 3.5 Haiku", 200000, true, false),
                    ModelEntity(modelDbId(PRESET_GEMINI_ID, "gemini-2.0-flash"), PRESET_GEMINI_ID, "gemini-2.0-flash", "Gemini 2.0 Flash", 1048576, true, false),
                    ModelEntity(modelDbId(PRESET_GEMINI_ID, "gemini-1.5-pro"), PRESET_GEMINI_ID, "gemini-1.5-pro", "Gemini 1.5 Pro", 2097152, true, false),
                    ModelEntity(PRESET_LOCAL_MOCK_MODEL_DB_ID, PRESET_LOCAL_MOCK_ID, LOCAL_MOCK_MODEL_ID, "本地模拟助手（演示）", 16384, true, true)
                )
            )
        }
    }

    /**
     * Every emission decrypts and masks each stored key again through toSafeDomain, so a key that
     * cannot be decrypted shows a fixed label instead of failing the whole Flow.
     */
    override fun observeProviders(): Flow<List<ProviderConfig>> =
        providerDao.observeAll().map { list -> list.map { it.toSafeDomain() } }

    override fun observeModels(): Flow<List<ModelInfo>> =
        modelDao.observeAll().map { list -> list.map { it.toDomain() } }

    /**
     * combine emits only after both sources have emitted once, then again on every change to
     * either one. Models are grouped by a linear filter per provider, and a model whose providerId
     * matches no listed provider is left out.
     */
    override fun observeProvidersWithModels(): Flow<List<ProviderWithModels>> =
        combine(observeProviders(), observeModels()) { providers, models ->
            providers.map { provider ->
                ProviderWithModels(provider, models.filter { it.providerId == provider.id })
            }
        }

    override suspend fun getProviderById(providerId: String): ProviderConfig? =
        withContext(dispatchers.io) {
            providerDao.getById(providerId)?.toSafeDomain()
        }

    override suspend fun getModelById(modelDbId: String): ModelInfo? =
        withContext(dispatchers.io) {
            modelDao.getById(modelDbId)?.toDomain()
        }

    override suspend fun getModel(providerId: String, modelId: String): ModelInfo? =
        withContext(dispatchers.io) {
            modelDao.getByProviderAndModelId(providerId, modelId)?.toDomain()
        }

    /**
     * Resolves the default pair in order: the row flagged as default, then the local mock row by
     * its fixed id, then null. It also returns null when the chosen model's provider row is
     * missing. ensurePresetProviders runs first so that a fresh install already has a default.
     */
    override suspend fun getDefaultModel(): Pair<ProviderConfig, ModelInfo>? =
        withContext(dispatchers.io) {
            ensurePresetProviders()
            val defaultModelEntity = modelDao.getDefault()
                ?: modelDao.getById(PRESET_LOCAL_MOCK_MODEL_DB_ID)
                ?: return@withContext null
            val providerEntity = providerDao.getById(defaultModelEntity.providerId) ?: return@withContext null
            providerEntity.toSafeDomain() to defaultModelEntity.toDomain()
        }

    /**
     * Returns an empty string both for an unknown provider and for a blank stored key. No try
     * block is shown here, so an exception from decrypt reaches the caller.
     */
    override suspend fun getDecryptedApiKey(providerId: String): String = withContext(dispatchers.io) {
        val entity = providerDao.getById(providerId) ?: return@withContext ""
        if (entity.encryptedApiKey.isBlank()) "" else keystoreHelper.decrypt(entity.encryptedApiKey)
    }

    /**
     * Creates or updates a provider. A null id creates a new row under a random UUID. An id with
     * no existing row is also treated as new and gets a seed model.
     */
    override suspend fun saveProvider(
        id: String?,
        name: String,
        type: ProviderType,
        baseUrl: String,
        newPlainApiKey: String?,
        clearApiKey: Boolean,
        enabled: Boolean,
        sortOrder: Int?
    ): AppResult<ProviderConfig> = withContext(dispatchers.io) {
        // SaveProviderBody validates the URL and name, encrypts the key and seeds a new provider's model.
        saveProviderBody(type, baseUrl, name, id, clearApiKey, newPlainApiKey, sortOrder, enabled)
    }

    /**
     * Succeeds whenever the DAO call does not throw. The provider is not looked up first.
     */
    override suspend fun setProviderEnabled(providerId: String, enabled: Boolean): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                providerDao.setEnabled(providerId, enabled, System.currentTimeMillis())
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * Deletes all of the provider's models before the provider row.
     */
    override suspend fun deleteProvider(providerId: String): AppResult<Unit> = withContext(dispatchers.io) {
        try {
            // The current default is read before deleting, because once deleteByProvider has run
            // the flagged row may be gone and the check below could not tell whether this provider
            // owned it.
            val defaultModel = modelDao.getDefault()
            modelDao.deleteByProvider(providerId)
            providerDao.deleteById(providerId)
            // 被删除的 Provider 持有默认模型时，回退到本地模拟模型
            if (defaultModel != null && defaultModel.providerId == providerId) {
                // If the local mock model is missing as well, no default is set. getDefaultModel
                // then returns null.
                val fallback = modelDao.getById(PRESET_LOCAL_MOCK_MODEL_DB_ID)
                if (fallback != null) modelDao.setDefaultModel(fallback.id)
            }
            AppResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(e))
        }
    }

    /**
     * Merges a remote model list into one provider without deleting anything. Rows that are not in
     * remoteModels stay as they are, and the returned list is every stored row for that provider.
     */
    override suspend fun syncProviderModels(
        providerId: String,
        remoteModels: List<ModelInfo>
    ): AppResult<List<ModelInfo>> = withContext(dispatchers.io) {
        try {
            val existing = modelDao.getByProvider(providerId)
            // 保留该 Provider 原有的默认模型标记
            val defaultModelId = existing.firstOrNull { it.isDefault }?.modelId
            // Ids from the remote list are replaced by the composite key. The default flag carries
            // over only when the old default's modelId appears again. For example, if the old
            // default is "a" and the remote list is ["a","b"], "a" stays default and "b" does not.
            val updated = remoteModels.map { remote ->
                remote.copy(
                    id = modelDbId(providerId, remote.modelId),
                    providerId = providerId,
                    isDefault = remote.modelId == defaultModelId
                )
            }
            // An empty remote list writes nothing, so the call just returns the current rows.
            if (updated.isNotEmpty()) modelDao.upsertAll(updated.map { it.toEntity() })
            AppResult.Success(modelDao.getByProvider(providerId).map { it.toDomain() })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(e))
        }
    }

    /**
     * Adds one user-defined model. The checks throw, and the catch below turns those exceptions
     * into AppResult.Error with their messages.
     */
    override suspend fun addCustomModel(
        providerId: String,
        modelId: String,
        displayName: String,
        contextWindow: Int,
        supportsStreaming: Boolean
    ): AppResult<ModelInfo> = withContext(dispatchers.io) {
        try {
            val provider = providerDao.getById(providerId)
                ?: throw IllegalArgumentException("未找到指定 Provider，无法添加模型")
            val trimmedModelId = modelId.trim()
            require(trimmedModelId.isNotBlank()) { "模型 ID 不可为空" }
            // The duplicate check uses the trimmed id. Input "  m1 " is stored as "m1" with id
            // "<providerId>::m1", and it is rejected if "m1" already exists under that provider.
            require(modelDao.getByProviderAndModelId(providerId, trimmedModelId) == null) {
                "该 Provider 下已存在同名模型，请更换 Model ID"
            }
            // Local mock models are always stored with streaming on, whatever the caller passed. A
            // blank displayName falls back to the model id.
            val type = ProviderType.fromName(provider.type)
            val entity = ModelEntity(
                id = modelDbId(providerId, trimmedModelId),
                providerId = providerId,
                modelId = trimmedModelId,
                displayName = displayName.ifBlank { trimmedModelId },
                contextWindow = contextWindow,
                supportsStreaming = if (type == ProviderType.LOCAL_MOCK) true else supportsStreaming,
                isDefault = false
            )
            modelDao.upsert(entity)
            AppResult.Success(entity.toDomain())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(e))
        }
    }

    /**
     * Checks that the row exists first, so an unknown id yields an error result instead of a
     * silent no-op.
     */
    override suspend fun setDefaultModel(modelDbId: String): AppResult<Unit> =
        withContext(dispatchers.io) {
            try {
                val entity = modelDao.getById(modelDbId)
                    ?: throw IllegalArgumentException("未找到指定的模型记录")
                modelDao.setDefaultModel(entity.id)
                AppResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * Makes the local mock model the default, and rebuilds its provider or model row when either
     * was deleted. This is needed because ensurePresetProviders reseeds only when the table is
     * empty.
     */
    override suspend fun selectLocalMockAsDefault(): AppResult<ModelInfo> =
        withContext(dispatchers.io) {
            try {
                ensurePresetProviders()
                val mockProvider = providerDao.getById(PRESET_LOCAL_MOCK_ID)
                val now = System.currentTimeMillis()
                // A recreated mock provider gets sortOrder 99, while the seeded one has 5. An
                // existing but disabled one is only switched back on, and its other fields are
                // kept.
                if (mockProvider == null) {
                    providerDao.upsert(
                        ProviderEntity(
                            id = PRESET_LOCAL_MOCK_ID,
                            name = "本地模拟（演示）",
                            type = ProviderType.LOCAL_MOCK.name,
                            baseUrl = ProviderType.LOCAL_MOCK.defaultBaseUrl,
                            encryptedApiKey = "",
                            enabled = true,
                            sortOrder = 99,
                            createdAt = now,
                            updatedAt = now
                        )
                    )
                } else if (!mockProvider.enabled) {
                    providerDao.setEnabled(PRESET_LOCAL_MOCK_ID, true, now)
                }
                // A rebuilt model row uses the same fixed id as the preset row, so later lookups
                // by PRESET_LOCAL_MOCK_MODEL_DB_ID find it.
                val modelEntity = modelDao.getById(PRESET_LOCAL_MOCK_MODEL_DB_ID)
                    ?: ModelEntity(
                        id = PRESET_LOCAL_MOCK_MODEL_DB_ID,
                        providerId = PRESET_LOCAL_MOCK_ID,
                        modelId = LOCAL_MOCK_MODEL_ID,
                        displayName = "本地模拟助手（演示）",
                        contextWindow = 16384,
                        supportsStreaming = true,
                        isDefault = true
                    ).also { modelDao.upsert(it) }
                modelDao.setDefaultModel(modelEntity.id)
                // An existing row read before setDefaultModel may still carry isDefault=false, so
                // the result is copied with the flag set to match the stored state.
                AppResult.Success(modelEntity.copy(isDefault = true).toDomain())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppResult.Error(ErrorMapper.mapThrowable(e))
            }
        }

    /**
     * Re-encrypts every stored non-blank key under a new key. Providers without a key are skipped
     * and are not counted.
     */
    override suspend fun rotateApiKeyEncryption(): AppResult<Int> = withContext(dispatchers.io) {
        try {
            val providers = providerDao.getAll().filter { it.encryptedApiKey.isNotBlank() }
            val map = providers.associate { it.id to it.encryptedApiKey }
            // The map goes from provider id to old ciphertext. rotateKey returns the new
            // ciphertext for each id and the previous alias.
            val outcome = keystoreHelper.rotateKey(map)
            val now = System.currentTimeMillis()
            outcome.reEncryptedMap.forEach { (id, newValue) ->
                providerDao.updateEncryptedApiKey(id, newValue, now)
            }
            // Runs only after every new ciphertext is written. If an update throws, execution
            // jumps to the catch and finalizeRotation is not called.
            keystoreHelper.finalizeRotation(outcome.previousAlias)
            // The count is the number of entries rotateKey re-encrypted, not the number of
            // providers passed in.
            AppResult.Success(outcome.reEncryptedMap.size)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(e))
        }
    }

    /**
     * Builds the outward ProviderConfig with a label in place of the key. Local mock providers
     * always get a no-key label, a blank ciphertext gets "not configured", and a decrypt or mask
     * failure falls back to a fixed "encrypted, needs checking" label instead of throwing.
     */
    internal fun ProviderEntity.toSafeDomain(): ProviderConfig {
        val type = ProviderType.fromName(this.type)
        val masked = when {
            type == ProviderType.LOCAL_MOCK -> "无需密钥（本地模拟）"
            encryptedApiKey.isBlank() -> "未配置 Key"
            else -> kotlin.runCatching {
                keystoreHelper.maskApiKey(keystoreHelper.decrypt(encryptedApiKey))
            }.getOrDefault("已加密（需校验密钥）")
        }
        return toDomain(maskedApiKey = masked)
    }

    /**
     * Gives a newly saved provider one starting model based on its type, never marked as default.
     * The when has no else branch, so adding a ProviderType value requires a new branch here. A
     * LOCAL_MOCK provider saved under another id gets a model id different from
     * PRESET_LOCAL_MOCK_MODEL_DB_ID.
     */
    internal fun defaultSeedModelFor(providerId: String, type: ProviderType): ModelEntity = when (type) {
        ProviderType.OPENAI_COMPATIBLE -> ModelEntity(modelDbId(providerId, "gpt-4o-mini"), providerId, "gpt-4o-mini", "GPT-4o mini", 128000, true, false)
        ProviderType.DEEPSEEK -> ModelEntity(modelDbId(providerId, "deepseek-chat"), providerId, "deepseek-chat", "DeepSeek Chat", 64000, true, false)
        ProviderType.ANTHROPIC -> ModelEntity(modelDbId(providerId, "claude-3-5-sonnet-20241022"), providerId, "claude-3-5-sonnet-20241022", "Claude 3.5 Sonnet", 200000, true, false)
        ProviderType.GOOGLE_GEMINI -> ModelEntity(modelDbId(providerId, "gemini-2.0-flash"), providerId, "gemini-2.0-flash", "Gemini 2.0 Flash", 1048576, true, false)
        ProviderType.LOCAL_MOCK -> ModelEntity(modelDbId(providerId, LOCAL_MOCK_MODEL_ID), providerId, LOCAL_MOCK_MODEL_ID, "本地模拟助手（演示）", 16384, true, false)
    }

    companion object {
        /**
         * Composite model key: modelDbId("preset_openai", "gpt-4o-mini") gives
         * "preset_openai::gpt-4o-mini". Every model write in this class builds its id this way.
         */
        fun modelDbId(providerId: String, modelId: String): String = "$providerId::$modelId"

        const val PRESET_OPENAI_ID = "preset_openai"
        const val PRESET_DEEPSEEK_ID = "preset_deepseek"
        const val PRESET_ANTHROPIC_ID = "preset_anthropic"
        const val PRESET_GEMINI_ID = "preset_gemini"
        const val PRESET_LOCAL_MOCK_ID = "preset_local_mock"
        /**
         * Equals modelDbId(PRESET_LOCAL_MOCK_ID, LOCAL_MOCK_MODEL_ID), so it must change whenever
         * either of those constants changes.
         */
        const val PRESET_LOCAL_MOCK_MODEL_DB_ID = "preset_local_mock::siqi-local-mock"

        const val LOCAL_MOCK_MODEL_ID = "siqi-local-mock"
    }
}
