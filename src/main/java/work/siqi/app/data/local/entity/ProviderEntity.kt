/*
 * Defines the Room row for a model provider: its type, endpoint, stored API key ciphertext,
 * enabled flag, display order and timestamps.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * encryptedApiKey holds the encrypted key text, or an empty string when no key is set.
 */
@Entity(tableName = "providers")
data class ProviderEntity(
    @PrimaryKey val id: String,
    val name: String,
    val type: String,
    val baseUrl: String,
    val encryptedApiKey: String,
    val enabled: Boolean,
    val sortOrder: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
