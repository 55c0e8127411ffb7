/*
 * Defines the Room table of model configurations, each row owned by one provider row through
 * providerId.
 */
package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 模型配置实体 — 归属于某个 Provider。
 */
@Entity(
    tableName = "models",
    indices = [Index("providerId"), Index(value = ["providerId", "modelId"], unique = true)],
)
/**
 * Deleting a provider does not cascade: its models are removed through ModelDao.deleteByProvider.
 * Indexing providerId keeps those lookups from scanning the whole table, and a providerId and
 * modelId pair is unique.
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
