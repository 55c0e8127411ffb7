package work.siqi.app.domain.model

/**
 * 快捷撰写记录。
 */
data class QuickNote(
    val id: String,
    val title: String,
    val content: String,
    /** 捕获来源。 */
    val source: String,
    val tags: String = "",
    val createdAt: Long,
    val updatedAt: Long
)
