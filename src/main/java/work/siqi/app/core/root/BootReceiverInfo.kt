/*
 * Describes one component by package, label, class name and enabled state.
 */
package work.siqi.app.core.root

data class BootReceiverInfo(
    val packageName: String,
    val appLabel: String,
    val componentClassName: String,
    val isEnabled: Boolean
) {
    /**
     * Joins with a slash, e.g. "com.example.app" and "BootReceiver" give
     * "com.example.app/BootReceiver".
     */
    val componentFullName: String get() = "$packageName/$componentClassName"
}
