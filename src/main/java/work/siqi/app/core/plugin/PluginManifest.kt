/*
 * Serializable plugin metadata, where only id, name, version and entry are required and the other
 * fields default to empty or BUILTIN.
 */
package work.siqi.app.core.plugin

import kotlinx.serialization.Serializable
import work.siqi.app.domain.model.PluginType

@Serializable
data class PluginManifest(
    val id: String,
    val name: String,
    val version: String,
    val entry: String,
    val description: String = "",
    val permissions: List<String> = emptyList(),
    val pluginType: PluginType = PluginType.BUILTIN
)
