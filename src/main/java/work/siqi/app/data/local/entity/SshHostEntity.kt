/*
 * Defines the Room row for a saved SSH host: its address, login, authentication fields and
 * timestamps.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows are keyed by the string id; lastConnectedAt alone may be null and defaults to null.
 */
@Entity(tableName = "ssh_hosts")
data class SshHostEntity(
    @PrimaryKey val id: String,
    val alias: String,
    val host: String,
    val port: Int,
    val username: String,
    val authType: String,
    val encryptedPassword: String,
    val privateKeyPath: String,
    val encryptedPassphrase: String,
    val hostFingerprint: String,
    val lastConnectedAt: Long? = null,
    val createdAt: Long,
    val updatedAt: Long,
)
