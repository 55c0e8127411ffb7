/*
 * Describes one package by name, label, system-app flag and enabled state.
 */
package work.siqi.app.core.root

data class ManagedPackageInfo(
    val packageName: String,
    val appLabel: String,
    val isSystemApp: Boolean,
    val isEnabled: Boolean
)
