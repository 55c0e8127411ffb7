package work.siqi.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.data.local.dao.PluginDao
import work.siqi.app.domain.model.PluginInfo
import work.siqi.app.domain.repository.PluginRepository

@Singleton
class RoomPluginRepository @Inject constructor(
    private val pluginDao: PluginDao,
    private val dispatchers: DispatcherProvider
) : PluginRepository {

    override fun observePlugins(): Flow<List<PluginInfo>> {
        // The conversion runs again on every DAO emission, in whatever context the collector uses,
        // because no dispatcher switch is applied here.
        return pluginDao.observeAll().map { entities -> entities.map { it.toDomain() } }
    }

    override suspend fun upsertPlugin(plugin: PluginInfo): AppResult<Unit> = withContext(dispatchers.io) {
        try {
            pluginDao.upsert(plugin.toEntity())
            AppResult.Success(Unit)
        } catch (throwable: Throwable) {
            // Rethrown so that catching Throwable does not swallow coroutine cancellation and
            // report it as an ordinary error result.
            if (throwable is kotlinx.coroutines.CancellationException) throw throwable
            AppResult.Error(ErrorMapper.mapThrowable(throwable))
        }
    }

    override suspend fun setPluginEnabled(pluginId: String, enabled: Boolean): AppResult<Unit> = withContext(dispatchers.io) {
        try {
            pluginDao.setEnabled(pluginId = pluginId, enabled = enabled)
            AppResult.Success(Unit)
        } catch (throwable: Throwable) {
            if (throwable is kotlinx.coroutines.CancellationException) throw throwable
            AppResult.Error(ErrorMapper.mapThrowable(throwable))
        }
    }

    override suspend fun deletePlugin(pluginId: String): AppResult<Unit> = withContext(dispatchers.io) {
        try {
            pluginDao.deleteById(pluginId)
            AppResult.Success(Unit)
        } catch (throwable: Throwable) {
            if (throwable is kotlinx.coroutines.CancellationException) throw throwable
            AppResult.Error(ErrorMapper.mapThrowable(throwable))
        }
    }

    /**
     * Unlike the writes, a failure here propagates as an exception rather than an AppResult.
     */
    override suspend fun pluginCount(): Int = withContext(dispatchers.io) { pluginDao.count() }
}
