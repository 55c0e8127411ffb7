/*
 * Built-in plugins expose a manifest and execute as suspending calls with optional string
 * parameters.
 */
package work.siqi.app.core.plugin

import work.siqi.app.core.AppResult

interface SiqiBuiltInPlugin {
    val manifest: PluginManifest
    suspend fun execute(params: Map<String, String> = emptyMap()): AppResult<PluginExecutionOutput>
}
