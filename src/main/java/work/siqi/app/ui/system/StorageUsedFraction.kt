/*
 * Converts a partition's used percentage into a fraction clamped to the range 0 to 1.
 */
package work.siqi.app.ui.system

import work.siqi.app.data.system.StoragePartitionSnapshot

internal class StorageUsedFraction(
    private val partition: StoragePartitionSnapshot,
) : () -> Float {
    /**
     * Example: 42 becomes 0.42. A value of 130 is clamped to 1, and -5 is clamped to 0.
     */
    override fun invoke(): Float = (partition.usedPercent / 100f).coerceIn(0f, 1f)
}
