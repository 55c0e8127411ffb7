/*
 * Pairs a node path and label with its value text and readable flag.
 */
package work.siqi.app.core.root

data class BatteryNodeInfo(
    val nodePath: String,
    val label: String,
    val value: String,
    val readable: Boolean
)
