package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 项目实体 — 提供共享提示词和知识的对话上下文容器。
 */
@Entity(tableName = "projects")
data class ProjectEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String,
    val systemPrompt: String,        // #TECH: 项目共享提示词
    val knowledge: String,           // #TASTE: 项目知识文本
    val createdAt: Long,
    val updatedAt: Long,
)
