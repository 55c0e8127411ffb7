/*
 * Plain record, not marked serializable, pairing a name and path or scope with a byte size and
 * item count.
 */
package work.siqi.app.data.system

data class StorageTopEntry(
    val name: String,
    val pathOrScope: String,
    val sizeBytes: Long,
    val itemCount: Int
)
