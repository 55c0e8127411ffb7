/*
 * Kinds of plugin, each with a display label.
 */
package work.siqi.app.domain.model

enum class PluginType(val displayName: String) {
    BUILTIN("内置插件"),
    SCRIPT_DESCRIPTOR("受限脚本描述"),
    DEX_JS_SKELETON("动态加载骨架（待完善）");

    companion object {
        fun fromName(name: String): PluginType {
            // Matches against the constant's name ignoring case; any unknown name falls back to
            // BUILTIN.
            return entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: BUILTIN
        }
    }
}
