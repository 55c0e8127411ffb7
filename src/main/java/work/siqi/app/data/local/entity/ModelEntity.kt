/*
 * Defines the Room table of model configurations, each row owned by one provider row through
 * providerId.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 模型配置实体 — 归属于某个 Provider。
 */
@Entity(
    tableName = "models",
    foreignKeys = [
        ForeignKey(
            entity = ProviderEntity::class,
            parentColumns = ["id"],
            childColumns = ["providerId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [Index("providerId")],
)
/**
 * Deleting a provider row deletes its models through the CASCADE rule; indexing providerId keeps
 * those lookups from scanning the whole table.
 */
data class ModelEntity(
    @PrimaryKey val id: String,
    val providerId: String,
    val modelId: String,              // #TECH: API 调用标识
    val displayName: String,          // #TASTE: 显示名称
    val contextWindow: Int,           // #TECH: 上下文窗口大小（token）
    val supportsStreaming: Boolean,    // #TECH: 是否支持流式
    val isDefault: Boolean,
)
