/*
 * Serializable record of one partition's mount path and byte counts; usedPercent is stored as
 * given, not computed from them.
 */
package work.siqi.app.data.system

import kotlinx.serialization.Serializable

@Serializable
data class StoragePartitionSnapshot(
    val name: String,
    val mountPath: String,
    val totalBytes: Long,
    val availableBytes: Long,
    val usedBytes: Long,
    val usedPercent: Int
)
