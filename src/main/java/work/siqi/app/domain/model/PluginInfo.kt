/*
 * Describes an installed plugin; the defaults describe a built-in plugin with no permissions and
 * empty script content.
 */
package work.siqi.app.domain.model

data class PluginInfo(
    val id: String,
    val name: String,
    val version: String,
    val description: String,
    val entryPoint: String,
    val isEnabled: Boolean,
    val installedAt: Long,
    val permissions: List<String> = emptyList(),
    val pluginType: PluginType = PluginType.BUILTIN,
    val isBuiltIn: Boolean = true,
    val scriptContent: String = ""
)
