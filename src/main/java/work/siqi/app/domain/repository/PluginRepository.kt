/*
 * Storage contract for plugins: they are observed as a list, inserted or updated whole, and
 * enabled or disabled by id.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.PluginInfo

// ---- 插件仓库 ----
interface PluginRepository {
    fun observePlugins(): Flow<List<PluginInfo>>
    suspend fun upsertPlugin(plugin: PluginInfo): AppResult<Unit>
    suspend fun setPluginEnabled(
        pluginId: String,
        enabled: Boolean,
    ): AppResult<Unit>

    /**
     * The default bodies report success and a count of 0 and do nothing else. Implementations that
     * skip them get that behaviour.
     */
    suspend fun deletePlugin(pluginId: String): AppResult<Unit> = AppResult.Success(Unit)
    suspend fun pluginCount(): Int = 0
}
